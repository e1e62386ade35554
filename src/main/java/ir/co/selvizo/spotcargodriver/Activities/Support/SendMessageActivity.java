/*
 * Sends a support message whose title comes from the "supportTitle" intent extra instead of being
 * typed. onCreate reads the extras, shows that title and a fixed text, and gives the toolbar a
 * back button that finishes the screen. A tap on send passes a 1500 ms click window and a network
 * check, then builds and starts a SendSupportMessage controller. The shared sendMessageResponse
 * callback shows a success toast and closes the screen, or hands the API response to
 * handleResponseErrors.
 */
package ir.co.selvizo.spotcargodriver.Activities.Support;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.SendSupportMessage;
import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;
import ir.spotbar.api.R;

public class SendMessageActivity extends AppCompatActivity {

    private TextView title_tv = null, description_tv = null;
    private Button sendBtn = null;
    private Toolbar toolbar;
    private String title = null, description = null;
    private long  mLastClickTime = 0;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        // The extras must come from the launching intent; both values are read once here and kept
        // for every later send.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("supportTitle");
        description = bundle.getString("supportDescription");


        toolbar = findViewById(R.id.toolbar_support);
        setSupportActionBar(toolbar);

        TextView textView = findViewById(R.id.SupportTitle_toolbar);

        textView.setText(R.string.support);

        back = findViewById(R.id.supportLeft_icon_id);

        back.setImageResource(R.drawable.ic_back_white);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title_tv = findViewById(R.id.support_title_tv);
        description_tv = findViewById(R.id.support_description_tv);
        sendBtn = findViewById(R.id.Btn_send);

        // The title shown is the same string that each send uses.
        title_tv.setText(title);
        // This fixed text replaces whatever the layout gives the description view.
        description_tv.setText("سفیر گرامی اسپات بار با ارسال پیامک، همکاران ما پاسخگوی شما خواهند بود");
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (NetworkUtil.isConnected()) {
                    // The intent's title is sent as read, and a new controller is built on each
                    // accepted tap.
                    sendMessage(SendMessageActivity.this, title, sendMessageResponse).start(null);
                } else {
                    Toast.makeText(SendMessageActivity.this, R.string.Error_InternetNotAvailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Created once with the activity and shared by every send; onStart keeps the running
     * controller in its own field.
     */
    ControllerCallback sendMessageResponse = new ControllerCallback() {
        Controller controller = null;
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
        }
        @Override
        public void onFinish(Controller finishedController, Response response) {
            super.onFinish(finishedController, response);

            if (response.getApiResponse().wasSuccessful()) {
                // runOnUiThread makes the toast and finish run on the main thread, whichever
                // thread delivers onFinish.
                SendMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SendMessageActivity.this, "پیام شما با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();

                        finish();
                    }
                });
            } else {
                handleResponseErrors(SendMessageActivity.this, response.getApiResponse());
            }
        }
    };

    /**
     * @param context  context
     * @param title    message title
     * @param callback result
     * @return controller
     */

    public Controller sendMessage(Context context, String title, ControllerCallback callback) {
        Controller controller = new SendSupportMessage(context, title);
        controller.setCallbackListener(callback);
        return controller;
    }

}
