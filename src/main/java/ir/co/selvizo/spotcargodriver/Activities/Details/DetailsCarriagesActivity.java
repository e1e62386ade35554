/*
 * Shows one carriage's details, passed in as intent extras, and lets the driver request loading it
 * with a chosen product. onCreate fills the text views from the extras, formats the load time by
 * the stored language and starts the products request. That request's callback fills the spinner
 * with a placeholder followed by the products. Tapping accept, once a real product is picked,
 * opens a confirmation dialog and then sends a status change carrying that product's name. The
 * status callback shows any server notification and, on success, switches the page to the waiting
 * state. loadTypes, positionLoadType, hasLoadTypes and Status are the state these callbacks share.
 */
package ir.co.selvizo.spotcargodriver.Activities.Details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import ir.taltelin.spotbaselib.Controllers.BaseController.CNotification;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.ChangeTravelTimeStatus;
import ir.taltelin.spotbaselib.Controllers.Travel.GetAllProductsController;
import ir.taltelin.spotbaselib.Managers.Tools.DateTimeOffset;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.CarriageDatesModel;
import ir.taltelin.spotbaselib.Models.LoadTypeModel;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseActivity;
import ir.co.selvizo.spotcargodriver.Models.DateParser;
import ir.spotbar.api.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;

public class DetailsCarriagesActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageButton back;
    private TextView txt_origin = null,
            txt_destination = null,
            txt_cargoName = null,
            txt_remittanceCode = null,
            txt_loadTime = null,
            txt_tonPrice = null,
            txt_extraPrice = null,
            txt_prePrice = null,
            txt_supportCall = null;


    private Button acceptBtn = null;

    private RecyclerView recyclerDetails;
    private RecyclerDetails detailsAdapter;
    private ArrayList<CarriageDatesModel> arraylist = new ArrayList<>();
    private String remittance = null;
    private String wayBillPhoneNumber = null;
    private String description = null;
    private String wayBillTitle = null;
    String CargoType = null;
    String travelID = null;
    private String language = null;
    String plate = null;
    private String OriginInput = null;
    private String DestinationInput = null;
    private String supportNumber = null;
    private String carriageDates = null;
    /**
     * Status value from the extras. A value of 1 greys the accept button, shows the waiting text
     * and stops taps from opening the confirmation dialog. It is also set to 1 after a successful
     * request.
     */
    int Status = 0;
    private double originLat = 0;
    private double originLng = 0;
    private double desLat = 0;
    private double desLng = 0;
    private SharedPreferences preferences = null;
    private Boolean comeFromFCM = false;
    private String pricePerUnitDriver = null;
    private String priceBeforeTransit = null;
    private String extraPrice = null;
    private String dateTimeOffset = null;
    private String id = null;

    //load Type
    private SearchableSpinner spinnerLoadType;
    /**
     * Raw products JSON text from the last successful products response, kept for parsing.
     */
    private String data;
    private String[] loadTypeNames = null;
    /**
     * Product list parsed from the server. Once the products request succeeds, a placeholder whose
     * id is null is inserted at index 0. The list is null until then.
     */
    LinkedList<LoadTypeModel> loadTypes = null;
    Boolean hasLoadTypes = false;
    private String selectedLoadType = null;
    /**
     * Index of the last spinner selection, used to index loadTypes. It stays 0, the placeholder,
     * until the user picks an entry.
     */
    int positionLoadType = 0;

    /**
     * elapsedRealtime of the last tap that got past the 1.5 second debounce on the accept button.
     */
    long LastClickTime = 0;
    /**
     * Product name sent with the status change. It is read from loadTypes at tap time.
     */
    String selectedLoadTypeTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_carriages);

        // getExtras returns null when the intent carries no extras, so the reads below assume the
        // caller always supplies some. An absent key reads as null for strings, 0 for numbers and
        // false for booleans.
        Bundle bundle = getIntent().getExtras();
        Intent intent = getIntent();

        this.OriginInput = bundle.getString("originInput");
        this.DestinationInput = bundle.getString("destinationInput");
        this.CargoType = bundle.getString("cargoType");
        this.Status = bundle.getInt("Status");
        this.originLat = bundle.getDouble("originLat");
        this.originLng = bundle.getDouble("originLng");
        this.desLat = bundle.getDouble("desLat");
        this.desLng = bundle.getDouble("desLng");
        this.wayBillTitle = bundle.getString("wayBillTitle");
        this.description = bundle.getString("description");
        this.wayBillPhoneNumber = bundle.getString("wayBillPhoneNumber");
        this.pricePerUnitDriver = bundle.getString("pricePerUnitDriver");
        this.priceBeforeTransit = bundle.getString("priceBeforeTransit");
        this.extraPrice = bundle.getString("extraPrice");
        this.dateTimeOffset = bundle.getString("dateTimeOffset");
        this.id = bundle.getString("id");
        this.comeFromFCM = bundle.getBoolean("comeFromFCM");
        this.remittance = bundle.getString("remittanceCode");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView text = findViewById(R.id.PublicTitle_toolbar);
        text.setText(R.string.cargoesDetails);
        // Start SharedPreference
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default keeps the equals checks below from ever meeting null. Any value other
        // than fa takes the year, month, day formatting.
        language = preferences.getString("myLanguage", "");
        plate = preferences.getString("vehicleTitle", "");
        this.back = findViewById(R.id.PublicLeft_icon_id);
        this.back.setImageResource(R.drawable.ic_back);
        this.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DetailsCarriagesActivity.this.finish();
            }
        });

        txt_origin = findViewById(R.id.detailsOrigin);
        txt_destination = findViewById(R.id.detailsDestination);
        txt_cargoName = findViewById(R.id.detailsCargoName);
        txt_loadTime = findViewById(R.id.detailsLoadTime);
        txt_tonPrice = findViewById(R.id.detailsTonPrice);
        txt_extraPrice = findViewById(R.id.detailsExtraPrice);
        txt_prePrice = findViewById(R.id.detailsPriceBefore);
        txt_supportCall = findViewById(R.id.supportCall);
        acceptBtn = findViewById(R.id.Btn_details_cargoes);

        txt_origin.setText(OriginInput);
        txt_origin.setLineSpacing(20f, 1f);
        txt_destination.setText(DestinationInput);
        txt_destination.setLineSpacing(20f, 1f);
        txt_cargoName.setText(CargoType);
        spinnerLoadType = findViewById(R.id.sp_type);
        String loadTimeText;
        // Any exception thrown while formatting dateTimeOffset leaves the load-time text empty
        // instead of ending onCreate.
        try {

            if (language.equals("fa")) {
                DateParser dateParser = new DateParser(dateTimeOffset);
                loadTimeText = dateParser.dateAndTimeParser().dateConvert();
                txt_loadTime.setText(loadTimeText);
            } else if (language.equals("en")) {
                DateTimeOffset parsedDateTime = new DateTimeOffset(dateTimeOffset);
                // The parts are joined with single spaces in year, month, day order, with the
                // month taken from toMonth.
                loadTimeText = parsedDateTime.getYear() + " " + parsedDateTime.toMonth() + " " + parsedDateTime.getDay();
                txt_loadTime.setText(loadTimeText);
            } else {
                DateTimeOffset parsedDateTime = new DateTimeOffset(dateTimeOffset);
                loadTimeText = parsedDateTime.getYear() + " " + parsedDateTime.toMonth() + " " + parsedDateTime.getDay();
                txt_loadTime.setText(loadTimeText);
            }
        } catch (Exception e) {
            txt_loadTime.setText("");
        }

        // The three price strings come straight from the extras, with their digits converted to
        // Persian for display.
        txt_tonPrice.setText(StringManager.convertEnglishNumbersToPersian(pricePerUnitDriver));
        txt_extraPrice.setText(StringManager.convertEnglishNumbersToPersian(extraPrice));
        txt_prePrice.setText(StringManager.convertEnglishNumbersToPersian(priceBeforeTransit));
        // travelID is the id sent with the status change.
        travelID = this.id;

        txt_supportCall.setOnClickListener(v -> {

            // The number is read at tap time, so a value stored after the page opened is still
            // used. The dialer is launched only when the stored text is not "null".
            supportNumber = this.preferences.getString("supportNumber", "");
            if(!supportNumber.equals("null")) {
                String telUri = "tel:" + supportNumber;
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse(telUri));
                startActivity(i);
            }

        });

        // A carriage opened with Status 1 starts in the waiting state. The listener below is still
        // attached, but it skips the dialog for this carriage.
        if (Status == 1) {
            acceptBtn.setBackgroundResource(R.drawable.shape_button_gray);
            acceptBtn.setText(R.string.waitForApprove);
        }
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // Taps less than 1500 ms after the last accepted one are dropped without updating
                // LastClickTime. For example, with an accepted tap at 10000 ms, a tap at 11200 is
                // ignored and the next tap accepted is any from 11500 on.
                if (SystemClock.elapsedRealtime() - LastClickTime < 1500) {
                    return;
                }
                LastClickTime = SystemClock.elapsedRealtime();
                // hasLoadTypes is true only after the product list arrived with at least one real entry.
                // Until then, a tap only clears the chosen title.
                if (hasLoadTypes) {
                    // Index 0 is the placeholder with a null id, so a tap while it is selected
                    // shows a prompt toast instead of a dialog. For example, products A and B give
                    // [placeholder, A, B], and position 2 selects B.
                    if (loadTypes.get(positionLoadType).getId() != null) {
                        selectedLoadTypeTitle = loadTypes.get(positionLoadType).getName();
                        // With Status 1 the title is still stored, but no dialog or request
                        // follows.
                        if (Status != 1) {
                            // The message embeds CargoType and the plate, with each "=" in the
                            // plate replaced by a fixed word and its digits converted to Persian.
                            // The button labelled Yes is registered as the negative button and is
                            // the one that sends the request; the positive button only closes the
                            // dialog.
                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(DetailsCarriagesActivity.this)
                                    .setMessage(Html.fromHtml("آیا از ثبت درخواست بارگیری محصول <font color=\"#ff3d85\"><bold><b><i>" + CargoType + "</i></b></bold></font> با پلاک <font color=\"#706e6e\"><bold>" + StringManager.convertEnglishNumbersToPersian(plate.replaceAll("=", "ایران")) + "</bold></font> اطمینان دارید؟"))
                                    .setPositiveButton(R.string.back, null)
                                    .setNegativeButton(R.string.Yes, (dialoginterface, i) -> {
                                        // The controller runs only once start is called, and its
                                        // result arrives in TravelStatusResponse.
                                        changeTravelStatus(getApplicationContext(), travelID, Status, selectedLoadTypeTitle, TravelStatusResponse).start(null);
                                    })
                                    .create();

                            alertDialog.show();

                            // The message and button views exist only after show, so these lookups
                            // must come after it. button1 is the positive (back) button and
                            // button2 the negative (Yes) one, and both get the same font.
                            TextView alertMSG = (TextView) alertDialog.findViewById(android.R.id.message);
                            Button yes = (Button) alertDialog.findViewById(android.R.id.button1);
                            Button no = (Button) alertDialog.findViewById(android.R.id.button2);
                            alertMSG.setTypeface(ResourcesCompat.getFont(DetailsCarriagesActivity.this, R.font.iransans));
                            // Context.getColor needs API 23, which is why onClick carries
                            // RequiresApi for M.
                            alertMSG.setTextColor(alertMSG.getContext().getColor(R.color.Gray3));
                            alertMSG.setLineSpacing(20, 1);
                            alertMSG.setTextSize(14);

                            yes.setTypeface(ResourcesCompat.getFont(DetailsCarriagesActivity.this, R.font.iransans));
                            no.setTypeface(ResourcesCompat.getFont(DetailsCarriagesActivity.this, R.font.iransans));
                        }
                    } else {
                        Toast.makeText(DetailsCarriagesActivity.this, "لطفا بار قبلی خود را انتخاب کنید", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    selectedLoadTypeTitle = null;

                }
            }
        });

        // The products request starts here. Until its callback fills loadTypes, hasLoadTypes stays
        // false, so accept taps only clear the title.
        getProducts(this, getProductsCallbackListener).start(null);

        spinnerLoadType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // positionLoadType is the value the accept handler reads. The trimmed text in
                // selectedLoadType is only stored.
                selectedLoadType = spinnerLoadType.getSelectedItem().toString().trim();
                positionLoadType = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Builds the status-change controller and attaches the callback without starting it, so the
     * caller must call start.
     */
    public Controller changeTravelStatus(Context context, String _id, int status, String productTitle, ControllerCallback callbackListener) {
        Controller controller = new ChangeTravelTimeStatus(context, _id, status, productTitle);
        controller.setCallbackListener(callbackListener);
        return controller;

    }

    /**
     * Same pattern for the products request. onCreate starts it with a null argument.
     */
    public Controller getProducts(Context context, ControllerCallback callbackListener) {
        Controller controller = new GetAllProductsController(context);
        controller.setCallbackListener(callbackListener);
        return controller;

    }

    /**
     * Handles the status-change result. A server notification, if present, is shown first; then
     * success switches the page to waiting, and failure goes to the shared error handler.
     */
    ControllerCallback TravelStatusResponse = new ControllerCallback() {

        Controller controller = null;

        @Override
        public void onStart(final Controller controller) {
            super.onStart(controller);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller controller, final Response response) {
            super.onFinish(controller, response);
            CNotification notificationClass = response.getApiResponse().getNotificationClass();
            // An exception while showing the notification dialog is swallowed, so the success or
            // error handling below still runs.
            if (notificationClass != null) {
                String notificationTitle = notificationClass.getNotificationTitle();
                String notificationBody = notificationClass.getNotificationBody();
                try {
                    showCNotificationDialog(DetailsCarriagesActivity.this, notificationTitle, notificationBody);
                } catch (Exception ignored) {
                }
            }
            if (response.getApiResponse().wasSuccessful()) {
                // The dialog and button changes go through runOnUiThread, because Android views
                // may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailsCarriagesActivity.this);
                        alertDialogBuilder.setTitle(R.string.acceptMessageTitle);
                        alertDialogBuilder.setMessage(R.string.acceptMessage);
                        alertDialogBuilder.setCancelable(false);
                        // The OK button has an empty listener. Because setCancelable(false)
                        // disables back and outside taps, this button is the only way to close the
                        // dialog.
                        alertDialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        // The request is now pending, as for Status 1 on opening: the button greys and a
                        // later tap opens no dialog.
                        Status = 1;
                        acceptBtn.setBackgroundResource(R.drawable.shape_button_gray);
                        acceptBtn.setText(R.string.waitForApprove);
                    }
                });
            } else {
                handleResponseErrors(DetailsCarriagesActivity.this, response.getApiResponse());

            }
        }
    };

    /**
     * Drives the products request. A wait dialog shows on start, cancelling that dialog cancels
     * the request, and on finish the wait dialog closes before the result is handled.
     */
    ControllerCallback getProductsCallbackListener = new ControllerCallback<GetAllProductsController.Response>() {

        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;
            showPleaseWaitDialog(DetailsCarriagesActivity.this, true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            // Uses the controller saved in onStart, so it relies on onStart having run first.
            this.controller.cancel();
        }

        @Override
        public void onFinish(Controller controller, GetAllProductsController.Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(controller, response);
            // On failure nothing is set up: the spinner has no entries and hasLoadTypes stays false.
            if (response.getApiResponse().wasSuccessful()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The products field is turned back into JSON text for LoadTypeParser,
                        // which expects an array.
                        DetailsCarriagesActivity.this.data = response.getApiResponse().getDataField("products").toString();
                        LoadTypeParser loadTypeParser = new LoadTypeParser();
                        try {
                            loadTypes = loadTypeParser.parseResponse(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error yields an empty list, so only the placeholder is added
                            // and hasLoadTypes stays false.
                            loadTypes = new LinkedList<>();
                        }
                        // Placeholder entry with a null id. The accept handler treats a null id as
                        // nothing chosen.
                        LoadTypeModel loadTypeModel = new LoadTypeModel();
                        loadTypeModel.setName(getResources().getString(R.string.Select));
                        loadTypeModel.setId(null);
                        loadTypes.add(0, loadTypeModel);
                        // loadTypeNames keeps the same order as loadTypes, so a spinner position maps
                        // straight to a list index.
                        loadTypeNames = new String[loadTypes.size()];

                        for (int i = 0; i < loadTypes.size(); i++) {
                            loadTypeNames[i] = loadTypes.get(i).getName();
                        }

                        // The placeholder is always present, so more than one entry means at least
                        // one real product. For example, size 1 after an empty or failed parse
                        // keeps accept taps inert.
                        if (loadTypes.size() > 1) {
                            hasLoadTypes = true;
                        }
                        ArrayAdapter adp = new ArrayAdapter(DetailsCarriagesActivity.this, R.layout.spinner_item, loadTypeNames);
                        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerLoadType.setAdapter(adp);
                        spinnerLoadType.setTitle(getString(R.string.preLoadType));
                        spinnerLoadType.setPositiveButton(getString(R.string.close));

                    }
                });
            }
        }
    };

}
