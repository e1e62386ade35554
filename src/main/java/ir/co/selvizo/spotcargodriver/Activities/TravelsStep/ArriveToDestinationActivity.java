/*
 * Screen where the driver reports arrival at the unloading place. onCreate binds the toolbar, five
 * step icons, four step texts and six step numbers, shows the numbers in Persian digits, and
 * setVerticalStepView marks steps one to four done and highlights step five with its label and
 * description. A tap on the button, accepted at most once per 1500 ms and only when online, builds
 * a ChangeTravelTimeStatus controller for the intent's travelID with status 13 and starts it.
 * TravelStatusResponse finishes the activity on success and passes failures to
 * handleResponseErrors.
 */
package ir.co.selvizo.spotcargodriver.Activities.TravelsStep;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.ChangeTravelTimeStatus;
import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.spotbar.api.R;

public class ArriveToDestinationActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageButton back;
    private Button WaitForUnload = null;
    /**
     * Fixed at 13; it both picks the layout in setVerticalStepView and is the status value sent to
     * the server.
     */
    private int status = 13;
    private String travelID = null;

    /**
     * Time of the last accepted tap; starting at 0 lets the first tap through unless the device
     * booted less than 1.5 s ago.
     */
    private long mLastClickTime = 0;
    private String description = null;
    private String describe = null;
    private String label = null;

    private ImageView state1_iv;
    private ImageView state2_iv;
    private ImageView state3_iv;
    private ImageView state4_iv;
    private ImageView state5_iv;
    private TextView step2_dec_tv;
    private TextView step3_dec_tv;
    private TextView step4_dec_tv;
    private TextView step5_dec_tv;

    private TextView number1;
    private TextView number2;
    private TextView number3;
    private TextView number4;
    private TextView number5;
    private TextView number6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrive_to_destination);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.PublicTitle_toolbar);
        title.setText("رسیدن به مقصد");

        back = (ImageButton) findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener((v) -> ArriveToDestinationActivity.this.finish());

        WaitForUnload = (Button) findViewById(R.id.Btn_ArriveToOrigin);

        // The launching intent must carry extras; if it has none, getExtras returns null and this
        // line throws.
        travelID = getIntent().getExtras().getString("travelID");

        step2_dec_tv = findViewById(R.id.steps2);
        step3_dec_tv = findViewById(R.id.steps3);
        step4_dec_tv = findViewById(R.id.steps4);
        step5_dec_tv = findViewById(R.id.steps5);

        state1_iv = findViewById(R.id.imgIcon1);
        state2_iv = findViewById(R.id.imgIcon2);
        state3_iv = findViewById(R.id.imgIcon3);
        state4_iv = findViewById(R.id.imgIcon4);
        state5_iv = findViewById(R.id.imgIcon5);

        number1 = findViewById(R.id.step_number1);
        number2 = findViewById(R.id.step_number2);
        number3 = findViewById(R.id.step_number3);
        number4 = findViewById(R.id.step_number4);
        number5 = findViewById(R.id.step_number5);
        number6 = findViewById(R.id.step_number6);

        // Numbers are converted to Persian digits here, but setVerticalStepView then blanks
        // numbers 1 to 4 for completed steps.
        number1.setText(StringManager.convertEnglishNumbersToPersian("1"));
        number2.setText(StringManager.convertEnglishNumbersToPersian("2"));
        number3.setText(StringManager.convertEnglishNumbersToPersian("3"));
        number4.setText(StringManager.convertEnglishNumbersToPersian("4"));
        number5.setText(StringManager.convertEnglishNumbersToPersian("5"));
        number6.setText(StringManager.convertEnglishNumbersToPersian("6"));

        setVerticalStepView();

        //set on click listeners
        WaitForUnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                    return;
                }
                // Updated only for accepted taps, so ignored taps do not extend the wait.
                mLastClickTime = SystemClock.elapsedRealtime();

                if (NetworkUtil.isConnected()) {
                    Toast.makeText(getApplicationContext(), String.valueOf(status), Toast.LENGTH_SHORT);
                    // The same TravelStatusResponse field is attached to every new controller, so
                    // a later tap reuses it.
                    changeTravelStatus(ArriveToDestinationActivity.this, travelID, status, TravelStatusResponse).start(null);
                } else {
                    Toast.makeText(ArriveToDestinationActivity.this, R.string.Error_InternetNotAvailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //---------------------------------------------------------------------------------//

    //change travel status
    public Controller changeTravelStatus(Context context, String travelID, int travelStatus, final ControllerCallback callbackListener) {
        Controller controller = new ChangeTravelTimeStatus(context, travelID, travelStatus);
        controller.setCallbackListener(callbackListener);
        return controller;
    }

    /**
     * Receives the status request's lifecycle; onStart keeps the controller it was given.
     */
    ControllerCallback TravelStatusResponse = new ControllerCallback() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller controller, Response response) {
            super.onFinish(controller, response);
            // On failure the activity stays open, so the driver can tap again once the error is
            // shown.
            if (!response.getApiResponse().wasSuccessful()) {
                handleResponseErrors(ArriveToDestinationActivity.this, response.getApiResponse());
            } else {
                // runOnUiThread runs the finish immediately when already on the UI thread and
                // posts it otherwise.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ArriveToDestinationActivity.this.finish();
                    }
                });
            }
        }
    };

    //----------------------------------------------------------------------------------//

    // set vertical steps
    public void setVerticalStepView() {
        // Only status 13 is handled; any other value leaves the layout as inflated.
        if (status == 13) {

            label = "رسیدن به محل تخلیه";
            description = "با اعلام رسیدن به محل تخلیه وضعیت شما به \"در انتظار تخلیه\" تغییر خواهد کرد.";
            // Label and description are joined with a blank line between them into one step text.
            describe = label + "\n\n" + description;

            // Step five is the current step: blue background, its text set, black and enlarged to
            // 16.
            state5_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);
            step5_dec_tv.setText(describe);
            step5_dec_tv.setTextColor(Color.parseColor("#000000"));
            step5_dec_tv.setTextSize(16);

            // A completed step loses its number and shows a tick; steps two to four also get the
            // blue background and black text, step one only the tick.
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
        }
    }
    //-------------------end set vertical view--------------------------------------------//
}
