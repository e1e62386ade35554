/*
 * Collects a vehicle plate that the user types into seven separate fields and sends it to the
 * server to look the vehicle up. It shows the returned vehicle details, then lets the user
 * register the plate. onCreate binds the views and the two buttons. Each button joins the field
 * texts into plate strings and starts a controller built by getInquiryPlate or
 * getRegistrationPlate, and that controller's callback shows a wait dialog on start and handles
 * the result on finish. Registration depends on an inquiry having filled the four detail TextViews
 * first. Next_ETX moves focus forward after a single character is typed.
 */
package ir.co.selvizo.spotcargodriver.Activities.Authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.InquiryPlate;
import ir.taltelin.spotbaselib.Controllers.Travel.RegistrationPlate;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates.InquiryPlateModel;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.Plates.InquiryPlateParser;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.RegisterBaseActivity;
import ir.spotbar.api.R;

import org.json.JSONException;

public class VehicleRegistrationActivity extends RegisterBaseActivity {


    Button inquiry, registration;
    /**
     * ed_1 and ed_2 together form plateNumber2, ed_3 to ed_5 form plateNumber1, ed_alphabet holds
     * the plate letter and ed_city holds the city code.
     */
    EditText ed_1, ed_2, ed_3, ed_4, ed_5, ed_alphabet, ed_city;
    TextView txt_rules;
    /**
     * Filled by a successful inquiry; the registration button refuses to proceed while any of
     * these four still reads "-".
     */
    TextView smartNumVehicle, state_smartNumVehicle, capacity, year;
    ImageButton back;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_registration);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        TextView titleToolbar = findViewById(R.id.PublicTitle_toolbar);
        titleToolbar.setText(R.string.plate_create);

        back = findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(v -> finish());


        ed_1 = findViewById(R.id.edit_digit_one);
        ed_2 = findViewById(R.id.edit_digit_two);
        ed_alphabet = findViewById(R.id.edit_char);
        ed_3 = findViewById(R.id.edit_digit_three);
        ed_4 = findViewById(R.id.edit_digit_four);
        ed_5 = findViewById(R.id.edit_digit_five);
        ed_city = findViewById(R.id.edit_digit_city);

        smartNumVehicle = findViewById(R.id.TV_smartNumVehicle);
        state_smartNumVehicle = findViewById(R.id.Tv_state_smartNumVehicle);
        capacity = findViewById(R.id.TV_capacity);
        year = findViewById(R.id.Tv_year);


        txt_rules = findViewById(R.id.txt_rules);
        inquiry = findViewById(R.id.btn_inquiry);
        registration = findViewById(R.id.btn_vehicle_registration);


        //----------------------------------------------------Set focus on ED---------------------------------------------
        ed_1.setSelected(true);
        // Focus starts on the first digit so that the auto-advance chain set up by Next_ETX runs
        // in field order.
        ed_1.requestFocus();


        // Must run after the EditTexts are bound above, because each watcher refers to the next
        // field.
        Next_ETX();

        inquiry.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Example: ed_1="1", ed_2="2", ed_alphabet="X", ed_3..ed_5="3","4","5",
                // ed_city="45" gives plateNumber2="12", plateNumber1="345" and fullPlate
                // "45=12X345".
                String plateNumber2=ed_1.getText().toString()+ed_2.getText().toString();
                String plateNumber1=ed_3.getText().toString()+ed_4.getText().toString()+ed_5.getText().toString();
                String cityNumber =ed_city.getText().toString();
                String digitChar =ed_alphabet.getText().toString();
                String fullPlate=cityNumber+"="+plateNumber2+digitChar+plateNumber1;

                // Only the six digit fields are checked for emptiness; the letter field is passed
                // through as it stands.
                if (ed_1.getText().toString().equals("") || ed_2.getText().toString().equals("") ||
                        ed_3.getText().toString().equals("") || ed_4.getText().toString().equals("") ||
                        ed_5.getText().toString().equals("") || ed_city.getText().toString().equals("")) {

                    Toast.makeText(VehicleRegistrationActivity.this, R.string.fillOut, Toast.LENGTH_SHORT).show();
                } else {

                    // The controller is only constructed by getInquiryPlate; start triggers the
                    // request, and the callback's onStart then receives the running controller.
                    getInquiryPlate(VehicleRegistrationActivity.this,fullPlate,cityNumber,plateNumber1,digitChar,plateNumber2, getInquiryPlateCallbackListener).start(null);

                }
            }
        });

        registration.setOnClickListener(v -> {

            String plateNumber2=ed_1.getText().toString()+ed_2.getText().toString();
            String plateNumber1=ed_3.getText().toString()+ed_4.getText().toString()+ed_5.getText().toString();
            String cityNumber =ed_city.getText().toString();
            String digitChar =ed_alphabet.getText().toString();
            // With the same example input as the inquiry, this fullPlate is built as plateNumber1,
            // letter, plateNumber2, which gives "45=345X12".
            String fullPlate=cityNumber+"="+ plateNumber1+digitChar+plateNumber2;
            // Uses the detail views as evidence that an inquiry succeeded, since only the inquiry
            // callback writes real values into them.
            if (smartNumVehicle.getText().toString().equals("-") || state_smartNumVehicle.getText().toString().equals("-") ||
                    capacity.getText().toString().equals("-") || year.getText().toString().equals("-") ) {
                Toast.makeText(VehicleRegistrationActivity.this, R.string.GetInquery, Toast.LENGTH_SHORT).show();
            } else {
                getRegistrationPlate(VehicleRegistrationActivity.this,fullPlate,cityNumber,plateNumber1,digitChar,plateNumber2,registrationPlateCallbackListener).start(null);
            }

        });

    }


    //----------------------------------- Call Inquiry Plate Controller ----------------------------------
    private InquiryPlateModel inquiryPlateModel;
    /**
     * Drives the inquiry request: it shows a cancellable wait dialog, parses the vehicle data on
     * success and fills the detail views, and reports an error otherwise.
     */
    ControllerCallback getInquiryPlateCallbackListener = new ControllerCallback(){
        // Remembered in onStart so that cancelling the wait dialog can stop this request.
        Controller controller = null;
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
            // The true argument lets the user cancel the dialog, which leads to
            // onPleaseWaitCanceled below.
            showPleaseWaitDialog(VehicleRegistrationActivity.this,true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            // Cancels the request that onStart stored when the user dismisses the wait dialog.
            controller.cancel();
        }

        @Override
        public void onFinish(Controller finishedController, Response response) {
            super.onFinish(finishedController, response);
            // The dialog is closed before either branch runs, so it disappears on both success and
            // failure.
            dismissPleaseWaitDialog();
            if (response.getApiResponse().wasSuccessful()) {

                JsonObject dataVehicle=response.getApiResponse().getData();

                // Posted to the UI thread because the block below touches views and shows toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A successful response with an empty JSON object means no vehicle
                        // matched, so the detail views are left unchanged.
                        if (dataVehicle.toString().equals("{}")) {

                            Toast.makeText(VehicleRegistrationActivity.this, R.string.errorInquiry, Toast.LENGTH_LONG).show();
                        }
                        else {

                            String dataInquiry=response.getApiResponse().getData().toString();
                            InquiryPlateParser inquiryPlateParser = new InquiryPlateParser();
                            try {
                                // If parsing throws, the toast is shown and the method returns
                                // early, so values from any earlier inquiry remain in the views.
                                inquiryPlateModel=  inquiryPlateParser.parseResponse(dataInquiry);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(VehicleRegistrationActivity.this, R.string.ErrorGettingFromServer, Toast.LENGTH_LONG).show();
                                return;
                            }
                            String vehicleNumber=inquiryPlateModel.getVehicleNumber();
                            // The load weight and year are converted with String.valueOf before
                            // being shown, while the number and status are used as returned.
                            String maximumLoadWeight=String.valueOf( inquiryPlateModel.getMaximumLoadWeight());
                            String yearText=String.valueOf( inquiryPlateModel.getYear()) ;
                            String activityStatus= inquiryPlateModel.getActivityStatus();

                            smartNumVehicle.setText(vehicleNumber);
                            capacity.setText(maximumLoadWeight);
                            year.setText(yearText);
                            state_smartNumVehicle.setText(activityStatus);

                        }

                    }
                });


            } else {
                // Lets the base activity process the failed API response, then additionally shows
                // a plate-not-found message on the main looper.
                handleResponseErrors(VehicleRegistrationActivity.this,response.getApiResponse());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VehicleRegistrationActivity.this, R.string.plateNotFound, Toast.LENGTH_LONG).show();

                    }
                });

            }

        }
    };
    /**
     * Builds an InquiryPlate controller from the plate parts and attaches the callback without
     * starting it; the caller decides when to call start.
     */
    public Controller getInquiryPlate(Context context, String fullPlate,String cityNumber,String plateNumber1,String digitChar,String plateNumber2,ControllerCallback callBackListener) {

        Controller controller = new InquiryPlate(context,fullPlate,cityNumber,plateNumber1,digitChar,plateNumber2);

        controller.setCallbackListener(callBackListener);

        return controller;
    }

    //--------------------------------------Call Registration Plate Controller----------------------------------------
    ControllerCallback registrationPlateCallbackListener = new ControllerCallback(){
        // Holds the running registration controller for cancellation, in the same way as the
        // inquiry callback.
        Controller controller = null;
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
            showPleaseWaitDialog(VehicleRegistrationActivity.this,true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            controller.cancel();
        }

        @Override
        public void onFinish(Controller finishedController, Response response) {
            super.onFinish(finishedController, response);
            dismissPleaseWaitDialog();
            // On success no response data is read; only the success flag decides whether to move
            // on.
            if (response.getApiResponse().wasSuccessful()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Opens ChoosePlateActivity and finishes this screen so that Back does not
                        // return to the registration form.
                        Intent intent = new Intent(VehicleRegistrationActivity.this,ChoosePlateActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });


            } else {
                // Failures are handled only by the base activity's error handler; nothing else is
                // shown here.
                handleResponseErrors(VehicleRegistrationActivity.this,response.getApiResponse());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }

        }
    };
    /**
     * Mirrors getInquiryPlate but builds a RegistrationPlate controller; it is also returned
     * unstarted.
     */
    public Controller getRegistrationPlate(Context context, String fullPlate,String cityNumber,String plateNumber1,String digitChar,String plateNumber2,ControllerCallback callBackListener) {

        Controller controller = new RegistrationPlate(context,fullPlate,cityNumber,plateNumber1,digitChar,plateNumber2);

        controller.setCallbackListener(callBackListener);

        return controller;
    }


    /**
     * Chains focus ed_1 → ed_2 → ed_3 → ed_4 → ed_5 → ed_city; ed_alphabet and ed_city have no
     * watcher, so the letter field is not part of the chain.
     */
    private void Next_ETX() {

        ed_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check reads the field after the change, so focus moves whenever the text
                // length becomes exactly 1, including when deleting back down from two characters.
                if (ed_1.getText().toString().length() == 1)     //size as per your requirement
                {
                    ed_2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_2.getText().toString().length() == 1)     //size as per your requirement
                {
                    ed_3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_3.getText().toString().length() == 1)     //size as per your requirement
                {
                    ed_4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_4.getText().toString().length() == 1)     //size as per your requirement
                {
                    ed_5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ed_5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last digit field hands focus to the city code field, which ends the chain.
                if (ed_5.getText().toString().length() == 1)     //size as per your requirement
                {
                    ed_city.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


}
