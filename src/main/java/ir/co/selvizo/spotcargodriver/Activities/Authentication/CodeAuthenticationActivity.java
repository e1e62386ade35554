/*
 * Checks a verification code for the phone number and national id passed in the intent extras,
 * then routes the driver onward. The enter button builds a GetLogInInfo controller through
 * getLoginInfo and runs it with loginCallbackListener. On success the callback saves phone,
 * national id and code in the default preferences. A registered driver also gets a login flag and
 * device credentials, and is sent to ChoosePlateActivity. An unregistered driver has the "driver"
 * object parsed by RegisterParser and its fields passed to Step1Activity. Either way LoginActivity
 * and this screen are finished. onVerificationCodeResponse handles resend results by showing a
 * message and restarting the two-minute countdown in initializeValidationCounter, which counts
 * finished rounds in trySend.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ir.taltelin.spotbaselib.Controllers.BaseController.CNotification;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Users.GetLogInInfo;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.RegisterBaseActivity;
import ir.co.selvizo.spotcargodriver.Activities.Register.RegisterModel;
import ir.co.selvizo.spotcargodriver.Activities.Register.RegisterParser;
import ir.co.selvizo.spotcargodriver.Activities.Register.Step1Activity;
import ir.spotbar.api.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class CodeAuthenticationActivity extends RegisterBaseActivity {

    EditText codeETX;
    String phoneNumber;
    String nationalId;
    private String verificationCode;
    private Button enter;
    Handler handler = new Handler(Looper.getMainLooper());
    private CountDownTimer countDownTimer = null;
    private TextView timer = null;
    private int trySend = 0;
    RegisterModel registerDriver = null;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_authentication);


        Bundle extra = getIntent().getExtras();
        // getExtras returns null when the starting intent has no extras, so this activity must be
        // started with "phoneNumber" and "nationalId" supplied.
        phoneNumber = extra.getString("phoneNumber");
        nationalId = extra.getString("nationalId");
        codeETX = findViewById(R.id.codeETX);
        enter = findViewById(R.id.enterBtn);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        verificationCode = codeETX.getText().toString();
                        // Only an empty field is blocked here; the code's length and content are
                        // left to the server to judge.
                        if (verificationCode.equals("")) {
                            Toast.makeText(CodeAuthenticationActivity.this, R.string.codeNumber, Toast.LENGTH_SHORT).show();
                        } else {
                            // Every click builds and starts a fresh controller with the current
                            // field values.
                            getLoginInfo(CodeAuthenticationActivity.this, verificationCode, phoneNumber, nationalId, loginCallbackListener).start(null);
                        }
                    }
                });

                //make textetx dinamic
                codeETX.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    // Runs after every edit, including pasted text, so the keyboard closes as soon
                    // as the code is complete.
                    @Override
                    public void afterTextChanged(Editable s) {
                        processButtonByTextLength();
                    }
                });


                // Also checks on key release for keys that may not go through the text watcher.
                // Returning false lets the key event continue to be handled normally.
                codeETX.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            processButtonByTextLength();
                        }
                        return false;
                    }

                });

            }

            /**
             * Hides the keyboard only when the text is exactly 5 characters; for example 4 or 6
             * characters leave it open.
             */
            private void processButtonByTextLength() {
        if (codeETX.getText().toString().length() == 5) {
            hideKeyboard(CodeAuthenticationActivity.this);
        }
    }
    ControllerCallback loginCallbackListener = new ControllerCallback<GetLogInInfo.Response>() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
            showPleaseWaitDialog(CodeAuthenticationActivity.this, true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            controller.cancel();

        }

        @Override
        public void onFinish(Controller controller, GetLogInInfo.Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(controller, response);

            // A notification sent by the server is shown whether or not the call succeeded. Any
            // exception while showing the dialog is swallowed so the response is still processed.
            CNotification notificationClass = response.getApiResponse().getNotificationClass();
            if (notificationClass != null) {
                String title = notificationClass.getNotificationTitle();
                String body = notificationClass.getNotificationBody();
                try {
                    showCNotificationDialog(CodeAuthenticationActivity.this, title, body);
                } catch (Exception e) {

                }
            }


            if (response.getApiResponse().wasSuccessful()) {
                // Preference writes, toasts and navigation below run on the main thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CodeAuthenticationActivity.this);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Phone, national id and code are put into the editor on every success
                        // path; they are committed by the apply call at the end, or by the apply
                        // in the parse-error branch.
                        String registered = "", hasMultipleAccount = "";
                        editor.putString("PhoneNumber", phoneNumber);
                        editor.putString("nationalId", nationalId);
                        editor.putString("VerificationCode", codeETX.getText().toString());

                        // toString gives the field's JSON text, so only an unquoted boolean true
                        // equals "true", while a quoted string "true" would not match. The
                        // response data must contain "registered", because get returns null for a
                        // missing field.
                        registered = response.getApiResponse().getData().getAsJsonObject().get("registered").toString();
                        if (registered.equals("true")) {
                            hasMultipleAccount = response.getApiResponse().getData().getAsJsonObject().get("hasMultipleAccount").toString();

                            // Both branches write the same keys and open ChoosePlateActivity, so
                            // the value of hasMultipleAccount does not change the result.
                            if (hasMultipleAccount.equals("true")){//choose plate page

                                editor.putBoolean("isUserLoggedIn", true);
                                editor.putString("deviceID", response.getDeviceID());
                                editor.putString("devicePassword", response.getDevicePassword());
                                editor.putBoolean("isLocationOn", true);

                                Intent intent = new Intent(CodeAuthenticationActivity.this, ChoosePlateActivity.class);
                                startActivity(intent);
                                // Closes the login screen as well, so going back does not return
                                // there. This needs LoginActivity.getInstance() to be non-null at
                                // this point.
                                LoginActivity.getInstance().finish();
                                finish();

                            }
                            else {
                                editor.putBoolean("isUserLoggedIn", true);
                                editor.putString("deviceID", response.getDeviceID());
                                editor.putString("devicePassword", response.getDevicePassword());
                                editor.putBoolean("isLocationOn", true);

                                Intent intent = new Intent(CodeAuthenticationActivity.this, ChoosePlateActivity.class);
                                startActivity(intent);
                                LoginActivity.getInstance().finish();
                                finish();
                            }

                        } else {//Step1

                            // A JSON null "driver" field turns into the text "null", which the
                            // next check catches.
                            String driverJson = response.getApiResponse().getData().getAsJsonObject().get("driver").toString();

                            if (driverJson.equals("null")){
                                // The driver stays on this screen; the phone, id and code are
                                // still saved by the apply at the end.
                                Toast.makeText(CodeAuthenticationActivity.this, R.string.driverNotFound, Toast.LENGTH_LONG).show();
                            }
                            else{

                                RegisterParser registerParser = new RegisterParser();
                                try {
                                    registerDriver = registerParser.parseResponse(driverJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(CodeAuthenticationActivity.this, R.string.ErrorGettingFromServer, Toast.LENGTH_LONG).show();
                                    // Applied before the early return so the identifiers and code
                                    // are kept even when parsing fails.
                                    editor.apply();
                                    return;
                                }

                                String driverName = registerDriver.getName();
                                String driverFamilyName = registerDriver.getFamilyName();
                                String driverSmartNumber = registerDriver.getSmartNumber();
                                String driverActivityStatus = registerDriver.getActivityStatus();
                                // The picture address is a fixed base path followed by the parsed
                                // picture name.
                                String driverPicUrl = "https://files.driver-app.example/Drivers/Pics/"+registerDriver.getPicName();

                                Intent intent = new Intent(CodeAuthenticationActivity.this, Step1Activity.class);

                                intent.putExtra("driverName",driverName);
                                intent.putExtra("driverFamilyName",driverFamilyName);
                                intent.putExtra("driverSmartNumber",driverSmartNumber);
                                intent.putExtra("driverPhoneNumber",phoneNumber);
                                intent.putExtra("driverActivityStatus",driverActivityStatus);
                                intent.putExtra("driverPicUrl",driverPicUrl);



                                startActivity(intent);
                                LoginActivity.getInstance().finish();
                                finish();

                            }




                        }

                        // Reached by every path except a parse failure. finish only schedules the
                        // activity to close, so this still commits the edits made before
                        // navigation.
                        editor.apply();
                    }
                });

            } else {
                // Errors in the user-service category show the server's own message in a dialog
                // posted to the main thread; all other errors go to the shared
                // handleResponseErrors.
                if (response.getApiResponse().getStatus().getCategory() == ApiStatusCode.Category.UserService) {
                    CodeAuthenticationActivity.this.handler.post(() -> {
                        AlertDialog alertDialog = new AlertDialog.Builder(CodeAuthenticationActivity.this)
                                .setMessage(response.getApiResponse().getStatus().getMessage(CodeAuthenticationActivity.this))
                                .setPositiveButton(R.string.Ok, null)
                                .create();
                        alertDialog.show();

                    });

                } else {
                    handleResponseErrors(CodeAuthenticationActivity.this, response.getApiResponse());
                }
            }
        }
    };

    /**
     * Only builds and wires the controller; the caller starts it.
     */
    public Controller getLoginInfo(Context context,String verificationCode,String phoneNumber,String nationalID, ControllerCallback responseCallbackHandler) {
        Controller controller = new GetLogInInfo(context,verificationCode,phoneNumber,nationalID);
        controller.setCallbackListener(responseCallbackHandler);
        return controller;
    }

    /**
     * Counts down 1000 * 60 * 2 = 120000 ms, ticking every 1000 ms. For example, 75000 ms left is
     * 75 s, which gives minute 1 and secondOfMinute 15, shown as "01 : 15". 65000 ms gives "01 : 05".
     * The leading "0" fits because the minute is never more than 2. Digits are converted to
     * Persian before display.
     */
    private void initializeValidationCounter() {
        // Cancelling the previous timer keeps a single countdown running when a resend restarts
        // it.
        if (countDownTimer != null)
            countDownTimer.cancel();
            countDownTimer = new CountDownTimer(1000 * 60 * 2, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String timeText = "";
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    long minute = seconds / 60;
                    long secondOfMinute = seconds % 60;
                    if (secondOfMinute > 9)
                        timeText = "0" + minute + " : " + secondOfMinute;
                    else
                        timeText = "0" + minute + " : 0" + secondOfMinute;

                    String value = StringManager.convertEnglishNumbersToPersian(timeText);
                    timer.setText(value);
                }

                @Override
                public void onFinish() {

                    // trySend counts finished countdowns. After rounds 1, 2 and 3 the resend text
                    // is shown; from round 4 on the attempts-exceeded text is shown instead.
                    trySend++;
                    if (trySend < 4) {
                        timer.setText(R.string.Resend_sms);
                    } else {
                        timer.setText(R.string.Error_Number_of_attempts_exceeded);
                    }
                }
            };
            countDownTimer.start();

        }

        /**
         * Does nothing when no view has focus or the input method service is missing, because the
         * window token comes from the focused view.
         */
        public static void hideKeyboard(Activity activity) {
            if (activity == null)
                return;
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                inputMethodManager.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }


    /**
     * Handles a resend request that returns no typed response; only its start and finish are used.
     */
    ControllerCallback onVerificationCodeResponse = new ControllerCallback() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
        }


        @Override
        public void onFinish(Controller controller, Response response) {
            super.onFinish(controller, response);
            // A failed call whose status is UserIsRegistered still counts as sent. For example, a
            // failure with that status takes the else branch, shows the resend message and
            // restarts the countdown. Any other failure goes to handleResponseErrors.
            if (!(response.getApiResponse().wasSuccessful()) && !(response.getApiResponse().getStatus() == ApiStatusCode.UserIsRegistered)) {
                handleResponseErrors(CodeAuthenticationActivity.this, response.getApiResponse());
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                // The toast and the new CountDownTimer are created on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CodeAuthenticationActivity.this, CodeAuthenticationActivity.this.getResources().getString(R.string.Message_resend_validation_code), Toast.LENGTH_LONG).show();
                        initializeValidationCounter();
                    }
                });
            }
        }
    };
    }
