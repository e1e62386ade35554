/*
 * Runs the driver login screen, which takes a mobile number and a national code and asks the
 * server to send an SMS verification code. In onCreate it wires the views and sends a notification
 * request; if the reply carries update data, ShowUpdateNeed shows a dialog, and a mandatory update
 * sets forceToUpdateBeforeLogin. Tapping the button calls goToNextStep. It checks both fields with
 * SettingsManager.validatePhoneNumber and checkNationalCode, then starts the verification request
 * only when no update is forced. On success, onVerificationCodeResponse opens
 * CodeAuthenticationActivity and passes it the entered values.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Controllers.BaseController.CNotification;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.GetNotification;
import ir.taltelin.spotbaselib.Controllers.Users.GetMobileVerificationCode;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.NeedUpdate;
import ir.taltelin.spotbaselib.Models.User;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.RegisterBaseActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.UpdateParser;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.spotbar.api.R;

import org.json.JSONException;

/**
 * Login screen built on RegisterBaseActivity, whose wait-dialog, notification-dialog and
 * error-handling helpers the callbacks below use.
 */
public class LoginActivity extends RegisterBaseActivity {



    EditText mobileNumber,nationalCode;
    Button getCodeVerify;
    TextView versionTXT,supportTXT;
    /**
     * Holds the most recently created instance, assigned in onCreate and returned by getInstance;
     * it stays null until the first onCreate runs.
     */
    static LoginActivity activityLogin ;

    User user = null;
    String phoneNumber,nationalId;
    /**
     * Stays false until the notification reply reports a necessary update, so a login tapped
     * before that reply arrives is not blocked.
     */
    Boolean forceToUpdateBeforeLogin =false;
    private NeedUpdate needUpdate = null;
    String appVersion ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        activityLogin=this;
        user = new User();
        mobileNumber= (EditText) findViewById(R.id.et_mobile);
        nationalCode= (EditText) findViewById(R.id.et_nationalCode);
        getCodeVerify= (Button) findViewById(R.id.btn_getCode);
        versionTXT= (TextView) findViewById(R.id.version);
        supportTXT= (TextView) findViewById(R.id.support_description_tv);

        mobileNumber.setSelected(true);
        supportTXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with this number filled in; the user still has
                // to place the call.
                String supportPhoneNumber = "09120000000";
                if (!supportPhoneNumber.equals("null")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + (supportPhoneNumber)));
                    startActivity(dialIntent);
                }
            }
        });

        // Adds the watcher that moves focus from the mobile field to the national-code field.
        Next_ETX();
        mobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber.requestFocus();
            }
        });

        try {
            // Reads the installed versionName and shows it on screen with its digits converted to
            // Persian numerals; a NameNotFoundException leaves the version label unchanged.
            appVersion =""+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTXT.setText(" نسخه "+ StringManager.convertEnglishNumbersToPersian(appVersion));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        getCodeVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the inputs into fields so that onVerificationCodeResponse can put the
                // same values in the next screen's extras.
                phoneNumber=mobileNumber.getText().toString();
                nationalId=nationalCode.getText().toString();

                goToNextStep(phoneNumber,nationalId);

            }
        });

        // Starts the update/notification check as soon as the screen is created, before the user
        // can submit.
        getNotification(this,getNotificationResponse).start(null);

    }


    /**
     * Builds a GetNotification controller with the given callback attached but does not start it;
     * the caller must call start.
     */
    public Controller getNotification(Context context, ControllerCallback callback){
        Controller controller = new GetNotification(context);
        controller.setCallbackListener(callback);
        return controller;
    }

    /**
     * Handles the notification reply, which decides whether an update dialog appears and whether
     * login is blocked.
     */
    ControllerCallback getNotificationResponse = new ControllerCallback() {
        Controller controller = null;
        @Override
        public void onStart(Controller controllerObject) {
            super.onStart(controllerObject);
            controller = controllerObject;
        }

        @Override
        public void onFinish(final Controller controller, final Response response) {
            super.onFinish(controller, response);

            // The dialog work is posted with runOnUiThread because it must run on the UI thread.
            if (response.getApiResponse().wasSuccessful()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonObject data = response.getApiResponse().getData();
                        if (data != null) {
                            String responseJson = data.toString();
                            UpdateParser updateParser = new UpdateParser();
                            try {
                                // If parsing fails the method returns early, leaving needUpdate
                                // and forceToUpdateBeforeLogin unchanged and showing no dialog.
                                needUpdate = updateParser.parseResponse(responseJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }

                            String title = needUpdate.getTitle();
                            String body = needUpdate.getBody();
                            String upUrl = needUpdate.getUpdateURL();
                            Boolean necessary = needUpdate.getNecessary();
                            // Only this assignment can block login; goToNextStep reads it on every
                            // submit.
                            forceToUpdateBeforeLogin=needUpdate.getNecessary();

                            ShowUpdateNeed(title,body,upUrl,necessary);
                        }
                    }
                });
            } else {
                // Error replies go to the shared handler in the base activity; no dialog is shown
                // and login is not blocked.
                handleResponseErrors(LoginActivity.this, response.getApiResponse());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    };





    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Launches a new login screen from any activity, with no extras.
     */
    public static void show(Activity activity){
        Intent intent = new Intent(activity , LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * May return null, or an activity that has already finished, because the static field is set
     * only in onCreate and is never cleared.
     */
    public static LoginActivity getInstance() {
            return activityLogin;
        }


    /**
     * Checks a 10-digit national code against its check digit, the last digit. Example: for
     * "0012345679" the first nine digits with weights 10 down to 2 sum to 112, 112 % 11 = 2, and
     * 11 − 2 = 9 matches the last digit, so the result is true.
     */
    public static boolean checkNationalCode( String code )
    {
        // Any length other than 10 fails before any digit is parsed, so the charAt calls below
        // stay in range.
        if( code.length()!=10 )
            return false;

        // Codes made of one digit repeated ten times are rejected outright.
        if(code.equals("0000000000"))
            return false;
        if(code.equals("1111111111"))
            return false;
        if(code.equals("2222222222"))
            return false;
        if(code.equals("3333333333"))
            return false;
        if(code.equals("4444444444"))
            return false;
        if(code.equals("5555555555"))
            return false;
        if(code.equals("6666666666"))
            return false;
        if(code.equals("7777777777"))
            return false;
        if(code.equals("8888888888"))
            return false;
        if(code.equals("9999999999"))
            return false;

        // Each digit is parsed on its own; a character that is not a digit makes Integer.parseInt
        // throw NumberFormatException.
        int weightedSum = Integer.parseInt(""+code.charAt(0))*10 +
                Integer.parseInt(""+code.charAt(1))*9 +
                Integer.parseInt(""+code.charAt(2))*8 +
                Integer.parseInt(""+code.charAt(3))*7 +
                Integer.parseInt(""+code.charAt(4))*6 +
                Integer.parseInt(""+code.charAt(5))*5 +
                Integer.parseInt(""+code.charAt(6))*4 +
                Integer.parseInt(""+code.charAt(7))*3 +
                Integer.parseInt(""+code.charAt(8))*2;

        int checkDigit = Integer.parseInt(""+code.charAt(9));

        // A remainder of 0 or 1 must equal the check digit itself; any other remainder r needs the
        // check digit 11 − r, which always falls in 2..9.
        if(weightedSum%11 <2  ){
            int expectedCheckDigit=weightedSum%11;
            return (checkDigit == expectedCheckDigit) ;
        }else {
            int expectedCheckDigit=11-(weightedSum%11);
            return (checkDigit == expectedCheckDigit) ;
        }

    }

    /**
     * Handles the SMS verification request: it shows a cancellable wait dialog for the request's
     * duration and moves to code entry on success.
     */
    ControllerCallback onVerificationCodeResponse = new ControllerCallback () {
        Controller controller = null;
        @Override
        public void onStart (Controller controllerObject) {
            super.onStart(controllerObject);
            controller = controllerObject;
            // Keeps the controller from onStart so that cancelling the wait dialog can stop the
            // request.
            showPleaseWaitDialog(LoginActivity.this, true);
        }
        @Override
        public void onFinish (final Controller controller, final Response response) {
            super.onFinish(controller, response);

            dismissPleaseWaitDialog();

            // A server-sent notification is shown whether the request succeeded or not; any
            // exception from the dialog is swallowed so the status handling below still runs.
            CNotification notification = response.getApiResponse().getNotificationClass();
            if (notification != null) {
                final String titleTxt = notification.getNotificationTitle();
                final String bodyTxt = notification.getNotificationBody();
                try {
                    showCNotificationDialog (LoginActivity.this, titleTxt, bodyTxt);
                } catch (Exception e) {}
            }

            // Only ApiStatusCode.Success moves on; every other status goes to the shared error
            // handler.
            if (response.getApiResponse().getStatus() == ApiStatusCode.Success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent(LoginActivity.this,CodeAuthenticationActivity.class);
                        Bundle bundle = new Bundle();
                        // The code-entry screen reads these bundle keys, so renaming them here
                        // means changing them there too.
                        bundle.putString("phoneNumber",phoneNumber);
                        bundle.putString("nationalId",nationalId);

                        intent.putExtras(bundle);
                            startActivity(intent);
                    }
                });
            }
            else {
                handleResponseErrors(LoginActivity.this, response.getApiResponse());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        protected void onPleaseWaitCanceled () {
            super.onPleaseWaitCanceled();
            // The null check covers a cancel that arrives before onStart has stored the
            // controller.
            if (controller != null)
                controller.cancel();
        }
    };


    /**
     * Adds text watchers to both input fields; the mobile watcher moves focus automatically once
     * 11 characters are typed.
     */
    private void  Next_ETX (){
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The test uses equality, so focus moves only at the moment the length becomes
                // exactly 11, not when text is pasted past it.
                if (mobileNumber.getText().toString().length() == 11) {
                    nationalCode.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nationalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                nationalCode.getText().toString().length();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Shows a non-cancelable dialog whose positive button opens updateUrl in a viewer such as a
     * browser.
     */
    public void ShowUpdateNeed(String title,String body,final String updateUrl, Boolean necessary){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setCancelable(false);
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse(updateUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // A necessary update gets no negative button, so the dialog can be closed only through the
        // update button.
        if (necessary==false){
            builder.setNegativeButton("بعدا", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        // The dialog is built again on each call; repeated notification replies stack separate
        // dialogs.
        builder.show();


    }

    /**
     * Validates both fields, setting an error on each invalid one, and sends the SMS request only
     * when both pass and no update is forced.
     */
    public void goToNextStep(String phoneNumber,String nationalCode){

        // The two field checks are independent, so both fields can show an error from a single
        // tap.
        if (phoneNumber.equals("")) {
            mobileNumber.setError(getString(R.string.canNotBeEmpty));
        } else if (!SettingsManager.validatePhoneNumber(phoneNumber)) {
            mobileNumber.setError(getString(R.string.enterPhonNumber));
        }

        if (nationalCode.equals("")) {
            this.nationalCode.setError(getString(R.string.canNotBeEmpty));
        } else if (!checkNationalCode(nationalCode)) {

            this.nationalCode.setError(getString(R.string.enterNationalCode));
        }

        // Validation runs again here rather than reusing the branches above, so errors are set and
        // the request is gated by the same checks.
        if (SettingsManager.validatePhoneNumber(phoneNumber) && checkNationalCode(nationalCode)) {
            user.setMobile(phoneNumber);
            user.setNationalCode(nationalCode);
            // When an update is forced, a toast asks the user to update first and no request is
            // sent; the entered values are still stored on user.
            if (forceToUpdateBeforeLogin==false){
                user.getMobileVerification(LoginActivity.this,GetMobileVerificationCode.Type.Sms,0, onVerificationCodeResponse).start(null);
            }else {
                Toast.makeText(this, "قبل از ورود نسخه برنامه خود را بروزرسانی نمایید", Toast.LENGTH_SHORT).show();

            }

        }
    }

}
