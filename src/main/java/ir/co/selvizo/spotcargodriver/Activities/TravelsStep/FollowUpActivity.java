/*
 * Shows a six-step vertical progress screen for a trip, using the int "status" extra to mark
 * earlier steps as done and to highlight the current one. onCreate inflates the layout, sets up
 * the toolbar title and back button, binds the step circles, icons and description views, and
 * writes the numbers 1 to 6 into the circles. It then calls setVerticalStepView, which switches on
 * status. Only 5, 9 and 14 change anything; any other value leaves the screen as the layout
 * defines it.
 */
package ir.co.selvizo.spotcargodriver.Activities.TravelsStep;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.spotbar.api.R;

public class FollowUpActivity extends AppCompatActivity {


    /**
     * Text inside each step's circle; a finished step's number is blanked so its tick icon shows
     * alone.
     */
    private TextView number1, number2, number3, number4, number5, number6;
    /**
     * Description views for steps 2 to 6; step 1 has none bound here.
     */
    private TextView step2_dec_tv, step3_dec_tv, step4_dec_tv, step5_dec_tv, step6_dec_tv;
    /**
     * Circle icons for steps 1 to 6; the current step gets a light-blue background and a finished
     * step also gets a tick image.
     */
    private ImageView state1_iv,state2_iv, state3_iv, state4_iv, state5_iv, state6_iv;
    /**
     * These three hold the current step's title, its instructions and their joined text; only
     * setVerticalStepView writes them.
     */
    private String description = null;
    private String label = null;
    private String describe = null;
    /**
     * Read once from the launching intent; selects the branch in setVerticalStepView.
     */
    private int status;
    private Toolbar toolbar;
    private ImageButton back;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_up);
        // getExtras() must be non-null. Bundle.getInt returns 0 for a missing key, and 0 matches
        // no case, so no step is marked.
        status = getIntent().getExtras().getInt("status");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.PublicTitle_toolbar)).setText(com.wang.avi.R.string.app_name);

        // Closes only this screen and returns to whichever activity started it.
        back = (ImageButton) findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        step2_dec_tv = (TextView) findViewById(R.id.steps2);
        step3_dec_tv = (TextView) findViewById(R.id.steps3);
        step4_dec_tv = (TextView) findViewById(R.id.steps4);
        step5_dec_tv = (TextView) findViewById(R.id.steps5);
        step6_dec_tv = (TextView) findViewById(R.id.steps6);


        state1_iv = (ImageView) findViewById(R.id.imgIcon1);
        state2_iv = (ImageView) findViewById(R.id.imgIcon2);
        state3_iv = (ImageView) findViewById(R.id.imgIcon3);
        state4_iv = (ImageView) findViewById(R.id.imgIcon4);
        state5_iv = (ImageView) findViewById(R.id.imgIcon5);
        state6_iv = (ImageView) findViewById(R.id.imgIcon6);

        number1 = (TextView) findViewById(R.id.step_number1);
        number2 = (TextView) findViewById(R.id.step_number2);
        number3 = (TextView) findViewById(R.id.step_number3);
        number4 = (TextView) findViewById(R.id.step_number4);
        number5 = (TextView) findViewById(R.id.step_number5);
        number6 = (TextView) findViewById(R.id.step_number6);


        // The numbers must be set before setVerticalStepView runs, because its cases blank the
        // numbers of finished steps and would otherwise be overwritten.
        number1.setText(StringManager.convertEnglishNumbersToPersian("1"));
        number2.setText(StringManager.convertEnglishNumbersToPersian("2"));
        number3.setText(StringManager.convertEnglishNumbersToPersian("3"));
        number4.setText(StringManager.convertEnglishNumbersToPersian("4"));
        number5.setText(StringManager.convertEnglishNumbersToPersian("5"));
        number6.setText(StringManager.convertEnglishNumbersToPersian("6"));

        // Must run after every view above is bound, because each case dereferences those fields.
        setVerticalStepView();


    }



    /**
     * Marks every step before the current one as done and highlights the current step. Case 5
     * makes step 3 current with steps 1 and 2 done. Case 9 makes step 4 current with steps 1 to 3
     * done. Case 14 makes step 6 current with steps 1 to 5 done. Only the current step's view gets
     * its label and instructions; finished steps only have their text turned black.
     */
    public void setVerticalStepView() {

        switch (status) {


            case 5:

                label = "ارسال بارنامه";
                description = "با ارسال مدارک بارنامه، وضعیت خود را از در انتظار بارگیری به وضعیت در انتظار بررسی مدارک بارگیری تغییر دهید.\n" +
                        "شما مجاز به ارسال نهایتا پنج عکس با فرمت png یا jpg هستید.\n" +
                        "در صورت تایید مدارک بارنامه توسط کارشناسان اسپات بار میتوانید به مرحله بعد بروید.";

                // The label, a blank line, then the instructions; for example "A" and "B" give
                // "A\n\nB".
                describe = label  + "\n"  + "\n" + description;

                // The current step keeps its number and gets no tick, only the highlighted
                // background.
                state3_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step3_dec_tv.setText(describe);
                step3_dec_tv.setTextColor(Color.parseColor("#000000"));
                // Enlarges the current step's text at 16 in TextView's default scaled-pixel unit
                // so it stands out from the other steps.
                step3_dec_tv.setTextSize(16);

                // Step 1 gets a tick image but no background change, unlike steps 2 to 5.
                number1.setText("");
                state1_iv.setImageResource(R.drawable.ic_tick_circle);


                number2.setText("");
                state2_iv.setImageResource(R.drawable.ic_tick_circle);
                state2_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step2_dec_tv.setTextColor(Color.parseColor("#000000"));

                break;

            case 9:


                label = "ارسال بارنامه راهداری";
                description = "عکس بارنامه راهداری خود را با فرمت مناسب (jpg یا png) وارد کنید.\n" +
                        "پس از تایید کارشناسان اسپات بار مجاز به ادامه مراحل هستید.";

                describe = label  + "\n"  + "\n" + description;

                // The road bill step is step 4, so step 3 is ticked below as finished.
                state4_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step4_dec_tv.setText(describe);
                step4_dec_tv.setTextColor(Color.parseColor("#000000"));
                step4_dec_tv.setTextSize(16);

                number1.setText("");
                state1_iv.setImageResource(R.drawable.ic_tick_circle);


                number2.setText("");
                state2_iv.setImageResource(R.drawable.ic_tick_circle);
                state2_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step2_dec_tv.setTextColor(Color.parseColor("#000000"));


                number3.setText("");
                state3_iv.setImageResource(R.drawable.ic_tick_circle);
                state3_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step3_dec_tv.setTextColor(Color.parseColor("#000000"));




                break;

            case 14:

                label = "ارسال مدرک تخلیه";
                description = "پس از تخلیه، مدارک تخلیه خود را ارسال نمایید. شما مجاز به ارسال نهایتادو عکس با فرمت های png و jpg هستید.\n" +
                        "پس از ارسال، کارشناسان مدارک شما در صورت تایید جهت تایید به واحد مالی ارسال میکنند.";

                describe = label  + "\n"  + "\n" + description;

                // Step 6 is current here and step 5 is marked done, but step 5's description is
                // only recoloured, never filled with text.
                state6_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step6_dec_tv.setText(describe);
                step6_dec_tv.setTextColor(Color.parseColor("#000000"));
                step6_dec_tv.setTextSize(16);

                number1.setText("");
                state1_iv.setImageResource(R.drawable.ic_tick_circle);


                number2.setText("");
                state2_iv.setImageResource(R.drawable.ic_tick_circle);
                state2_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step2_dec_tv.setTextColor(Color.parseColor("#000000"));


                number3.setText("");
                state3_iv.setImageResource(R.drawable.ic_tick_circle);
                state3_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step3_dec_tv.setTextColor(Color.parseColor("#000000"));


                number4.setText("");
                state4_iv.setImageResource(R.drawable.ic_tick_circle);
                state4_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step4_dec_tv.setTextColor(Color.parseColor("#000000"));

                number5.setText("");
                state5_iv.setImageResource(R.drawable.ic_tick_circle);
                state5_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);

                step5_dec_tv.setTextColor(Color.parseColor("#000000"));



                break;

        }


    }


}
