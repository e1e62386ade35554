/*
 * Screen where the driver reports arrival at the loading place or cancels the trip. onCreate binds
 * views, shows step numbers in Persian digits, and setVerticalStepView marks step one done and
 * highlights step two. The arrive button, accepted at most once per 1500 ms and only when online,
 * sends status 4 through ChangeTravelTimeStatus; the cancel button starts a GetCancel request for
 * the same travelID on each tap. Both callbacks show any server notification in a dialog and
 * finish the activity on success; the status callback hands failures to handleResponseErrors,
 * while the cancel callback shows a wait dialog whose cancellation cancels the request.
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

import ir.taltelin.spotbaselib.Controllers.BaseController.CNotification;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.ChangeTravelTimeStatus;
import ir.taltelin.spotbaselib.Controllers.Travel.GetCancel;
import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.spotbar.api.R;

public class ArriveToOriginActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageButton back;
    private Button arriveBtn;
    private Button cancelBtn;
    /**
     * Fixed at 4; it selects the step layout and is the status value sent when arriving.
     */
    private int status = 4;
    private long mLastClickTime = 0;
    private String travelID = null;

    private String description = null;
    private String describe = null;
    private String label = null;

    private ImageView state1_iv;
    private ImageView state2_iv;
    private TextView step2_dec_tv;

    private TextView number1;
    private TextView number2;
    private TextView number3;
    private TextView number4;
    private TextView number5;
    private TextView number6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrive_to_origin);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.PublicTitle_toolbar);
        title.setText("محل بارگیری");

        back = (ImageButton) findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener((v) -> ArriveToOriginActivity.this.finish());

        // The launching intent must carry extras; if it has none, getExtras returns null and this
        // line throws.
        travelID = getIntent().getExtras().getString("travelID");

        arriveBtn = (Button) findViewById(R.id.Btn_arrive_to_origin);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);

        step2_dec_tv = findViewById(R.id.steps2);

        state1_iv = findViewById(R.id.imgIcon1);
        state2_iv = findViewById(R.id.imgIcon2);

        number1 = findViewById(R.id.step_number1);
        number2 = findViewById(R.id.step_number2);
        number3 = findViewById(R.id.step_number3);
        number4 = findViewById(R.id.step_number4);
        number5 = findViewById(R.id.step_number5);
        number6 = findViewById(R.id.step_number6);

        // Numbers are shown in Persian digits; setVerticalStepView then blanks number 1 for the
        // completed step.
        number1.setText(StringManager.convertEnglishNumbersToPersian("1"));
        number2.setText(StringManager.convertEnglishNumbersToPersian("2"));
        number3.setText(StringManager.convertEnglishNumbersToPersian("3"));
        number4.setText(StringManager.convertEnglishNumbersToPersian("4"));
        number5.setText(StringManager.convertEnglishNumbersToPersian("5"));
        number6.setText(StringManager.convertEnglishNumbersToPersian("6"));

        setVerticalStepView();

        //setOnCLickListeners
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and starts a new GetCancel controller with the application
                // context, wired to getCancelCallbackListener.
                getCancel(ArriveToOriginActivity.this.getApplicationContext(), travelID, getCancelCallbackListener).start(null);
            }
        });

        arriveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (NetworkUtil.isConnected()) {
                    // The status request gets the activity as its context, unlike the cancel
                    // request.
                    changeTravelStatus(ArriveToOriginActivity.this, travelID, status, TravelStatusResponse).start(null);
                } else {
                    Toast.makeText(ArriveToOriginActivity.this, R.string.Error_InternetNotAvailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //---------------------------------------------------------------------------------//

    //method of changeTravelStatus for on click button
    public Controller changeTravelStatus(Context context, String travelID, int travelStatus, final ControllerCallback callbackListener) {
        Controller controller = new ChangeTravelTimeStatus(context, travelID, travelStatus);
        controller.setCallbackListener(callbackListener);
        return controller;
    }

    //method of changeTravelStatus response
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
            // The notification is checked before success, so the server's message is shown on both
            // success and failure.
            CNotification notification = response.getApiResponse().getNotificationClass();
            if (notification != null) {
                String title = notification.getNotificationTitle();
                String body = notification.getNotificationBody();
                // Any exception from showing the dialog is swallowed so the success or error
                // handling below still runs.
                try {
                    showCNotificationDialog(ArriveToOriginActivity.this, title, body);
                } catch (Exception e) {

                }
            }

            // On failure the activity stays open for another attempt.
            if (!response.getApiResponse().wasSuccessful()) {
                handleResponseErrors(ArriveToOriginActivity.this, response.getApiResponse());
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ArriveToOriginActivity.this.finish();
                    }
                });
            }
        }
    };

    //-----------------------------------------------------------------------------------------//

    //set vertical step view
    public void setVerticalStepView() {

        // Only status 4 is handled; other values leave the inflated layout unchanged.
        if (status == 4) {

            label = "رسیدن به محل بارگیری";
            description = "پس از معرفی و رسیدن به مبدا بارگیری در این مرحله وضعیت خود را اعلام میکنید.";
            // Label and description are joined with a blank line between them into step two's
            // text.
            describe = label + "\n\n" + description;

            // Step two is the current step: blue background, its text set, black and enlarged to
            // 16.
            state2_iv.setBackgroundResource(R.drawable.shape_circle_blue_light);
            step2_dec_tv.setText(describe);
            step2_dec_tv.setTextColor(Color.parseColor("#000000"));
            step2_dec_tv.setTextSize(16);

            // Step one is shown as done by blanking its number and showing a tick.
            number1.setText("");
            state1_iv.setImageResource(R.drawable.ic_tick_circle);
        }

    }
    //-------------------------end set vertical view-----------------------------------..///

    //---------------------method of getCancel------------------------------//

    //getCancel method
    public Controller getCancel(Context context, String travelID, final ControllerCallback callbackListener) {
        // Builds the cancel controller and attaches the callback; the caller must start it.
        Controller controller = new GetCancel(context, travelID);
        controller.setCallbackListener(callbackListener);
        return controller;
    }

    //getCancel response
    ControllerCallback getCancelCallbackListener = new ControllerCallback<GetCancel.Response>() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
            // The wait dialog opens when the request starts and is closed in onFinish.
            showPleaseWaitDialog(ArriveToOriginActivity.this, true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            // Uses the controller stored in onStart, so it relies on onStart having run before the
            // wait dialog can be canceled.
            controller.cancel();
        }

        @Override
        public void onFinish(Controller controller, GetCancel.Response response) {

            // The dialog is dismissed before anything else, so it closes whatever the response
            // holds.
            dismissPleaseWaitDialog();

            super.onFinish(controller, response);
            CNotification notification = response.getApiResponse().getNotificationClass();
            if (notification != null) {
                String title = notification.getNotificationTitle();
                String body = notification.getNotificationBody();
                try {
                    showCNotificationDialog(ArriveToOriginActivity.this, title, body);
                } catch (Exception e) {

                }
            }
            // On failure there is no error handler here; the activity stays open and only a server
            // notification, if present, tells the driver.
            if (response.getApiResponse().wasSuccessful()) {
                ArriveToOriginActivity.this.finish();
            }

        }
    };

    //-------------back-from phone-------------------------------------------//
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes an activity by default; finish is then called as
        // well.
        super.onBackPressed();
        finish();
    }

}
