/*
 * Shows the accounting details of one waybill. onCreate binds the toolbar and text views, reads
 * the waybill key from the launching intent, and starts a GetAccountDetails controller. The
 * controller reports to getAccountDetailsResponse, which shows a please-wait dialog on start and
 * dismisses it on finish. On success the callback parses the response data with
 * AccountDetailsParser and fills the views, choosing the digit style from the stored language. On
 * failure it hands the response to handleResponseErrors and puts an error message in the text
 * views.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetAccountDetails;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseActivity;
import ir.co.selvizo.spotcargodriver.Models.DateParser;
import ir.spotbar.api.R;

import org.json.JSONException;

public class AccountDetailActivity extends BaseActivity {

    private ImageButton back;
    private Toolbar toolbar;
    /**
     * Assigned only inside the success callback, where it is used to read the stored "myLanguage"
     * value.
     */
    private SharedPreferences preferences = null;


    private Button closeBtn = null;

    /**
     * Holds the last parsed result; it stays null when parsing throws, and the callback returns
     * before any field of it is read.
     */
    private AccountDetailsModel accountDetails = null;

    private String wayBill = null;

    private TextView AccDetailsOrigin = null;
    private TextView AccDetailsDestination = null;
    private TextView AccDetailsCargoName = null;
    private TextView detailsLoadTime = null;
    private TextView detailsTonPrice = null;
    private TextView detailsExtraPrice = null;
    private TextView detailsPriceBefore = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.PublicTitle_toolbar);
        title.setText(R.string.cargoesDetails);

        back = (ImageButton) findViewById(R.id.PublicLeft_icon_id);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailActivity.this.finish();
            }
        });

         // The launching intent must carry extras with a "wayBill" string, because getExtras()
         // returns null when there are no extras at all.
         wayBill=  getIntent().getExtras().getString("wayBill");

        closeBtn = (Button) findViewById(R.id.Btn_close);

        AccDetailsOrigin = findViewById(R.id.AccDetailsOrigin);
        AccDetailsDestination = findViewById(R.id.AccDetailsDestination);
        AccDetailsCargoName = findViewById(R.id.AccDetailsCargoName);
        detailsLoadTime = findViewById(R.id.AccDetailsLoadTime);
        detailsTonPrice = findViewById(R.id.AccDetailsTonPrice);
        detailsExtraPrice = findViewById(R.id.AccDetailsExtraPrice);
        detailsPriceBefore = findViewById(R.id.AccDetailsPriceBefore);

        // All text views are bound above this call, because the callback writes into them once the
        // request finishes.
        getAccountDetails(this, wayBill, getAccountDetailsResponse).start(null);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Builds the request controller for the given waybill and attaches the callback, but does not
     * start it; the caller decides when to call start.
     */
    public Controller getAccountDetails(Context context, String wayBills, ControllerCallback callback) {
        Controller controller = new ir.taltelin.spotbaselib.Controllers.Travel.GetAccountDetails(context, wayBills);
        controller.setCallbackListener(callback);
        return controller;
    }


    ControllerCallback getAccountDetailsResponse = new ControllerCallback<GetAccountDetails.Response>() {
        // Captured in onStart so that cancelling the wait dialog can stop the same request; it is
        // null until onStart has run.
        Controller controller = null;

        @Override
        public void onStart(Controller startedController) {
            super.onStart(startedController);

            controller = startedController;
            showPleaseWaitDialog(AccountDetailActivity.this, true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            // Relies on onStart having stored the controller before the dialog could be cancelled.
            controller.cancel();
        }

        @Override
        public void onFinish(Controller finishedController, final GetAccountDetails.Response response) {
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            dismissPleaseWaitDialog();
            super.onFinish(finishedController, response);

            if (response.getApiResponse().wasSuccessful()) {
                // View updates are posted to the UI thread because this callback may arrive on
                // another thread.
                AccountDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String jsonStringResponse = response.getApiResponse().getData().toString();
                        AccountDetailsParser jsonParser = new AccountDetailsParser();
                        try {
                            accountDetails = jsonParser.parseResponse(jsonStringResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The DateParser constructor runs before the static dateAndTimeParser()
                        // chain, and only the string returned by dateConvert() is shown as the
                        // load time.
                        new DateParser(accountDetails.getDateTimeOffset());
                        String time = DateParser.dateAndTimeParser().dateConvert();

                        AccDetailsOrigin.setText(accountDetails.getOrigin());
                        AccDetailsDestination.setText(accountDetails.getDestination());
                        AccDetailsCargoName.setText(accountDetails.getProduct());
                        detailsLoadTime.setText(time);


                        preferences = PreferenceManager.getDefaultSharedPreferences(AccountDetailActivity.this);
                        String lan = preferences.getString("myLanguage", "");
                        // For "fa", prices are shown with Persian digits, so a price of "1200"
                        // appears in Persian numerals. "en" and any other value, including the
                        // empty default, show the price string as received.
                        if (lan.equals("fa")) {
                            detailsTonPrice.setText(StringManager.convertEnglishNumbersToPersian(accountDetails.getPricePerUnitDriver()));
                            detailsExtraPrice.setText(StringManager.convertEnglishNumbersToPersian(accountDetails.getExtraPrice()));
                            detailsPriceBefore.setText(StringManager.convertEnglishNumbersToPersian(accountDetails.getPriceBeforeTransit()));
                        } else if (lan.equals("en")) {
                            detailsTonPrice.setText(accountDetails.getPricePerUnitDriver());
                            detailsExtraPrice.setText(accountDetails.getExtraPrice());
                            detailsPriceBefore.setText(accountDetails.getPriceBeforeTransit());
                        } else {
                            detailsTonPrice.setText(accountDetails.getPricePerUnitDriver());
                            detailsExtraPrice.setText(accountDetails.getExtraPrice());
                            detailsPriceBefore.setText(accountDetails.getPriceBeforeTransit());
                        }
                    }
                });
            } else {
                handleResponseErrors(AccountDetailActivity.this, response.getApiResponse());
                // Posting to a main-looper Handler does the same job as runOnUiThread in the
                // success branch, so the error text is set on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccDetailsOrigin.setText(getString(R.string.ErrorGettingFromServer));
                        AccDetailsDestination.setText(getString(R.string.ErrorGettingFromServer));
                        AccDetailsCargoName.setText(getString(R.string.ErrorGettingFromServer));
                        detailsLoadTime.setText(getString(R.string.ErrorGettingFromServer));
                        detailsExtraPrice.setText(getString(R.string.ErrorGettingFromServer));
                        detailsPriceBefore.setText(getString(R.string.ErrorGettingFromServer));
                    }
                });
            }

        }
    };

}
