/*
 * Lets a driver pick an origin city, a destination city and a travel date, then opens
 * FilterResultActivity with the two city ids and the date as extras. onCreateView wires the views
 * and starts the city request. getCityCallbackListener then fills both spinners from the reply,
 * with a "Select" placeholder at index 0 so spinner positions index straight into cities. The date
 * picker depends on the saved language: the platform picker for "en", a Persian picker converted
 * to Gregorian for "fa", and none otherwise. selectedDate ends up as year-month-dayT00:00:00 or
 * stays null.
 */
package ir.co.selvizo.spotcargodriver.Activities.Filter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Travel.GetAllCitiesController;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.CityModel;
import ir.taltelin.spotbaselib.Models.TravelTime;
import ir.co.selvizo.spotcargodriver.DateConverter;
import ir.co.selvizo.spotcargodriver.Models.Location;
import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.spotbar.api.R;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

public class FilterFragment extends Fragment {

    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private ProgressDialog cityDialog;
    private Toolbar toolbar;
    private SearchableSpinner spinnerOrg, spinnerDes;
    private Button filterBTN;
    private ImageButton back;
    private String citiesData;
    private String data;
    private Location location;
    private TextView DatePick = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView rv_history = null;
    private SwipeRefreshLayout refreshLayout = null;
    private LinkedList<CityModel> cities = null;
    private LinkedList<TravelTime> travels = null;
    /**
     * These are separate debounce timestamps: fLastClickTime is for the filter button, and
     * cLastClickTime is shared by the date field listeners.
     */
    private long fLastClickTime = 0;
    private long cLastClickTime = 0;
    private Integer x = 50;
    private String[] cityNames = null;
    private String originCityName = null;
    private String destinationCityName = null;
    /**
     * Set to null when no city list has loaded. They are sent as extras, so FilterResultActivity
     * can receive null ids.
     */
    private String orgID = null;
    private String desID = null;
    /**
     * Briefly holds the display text inside the date listeners, then the value sent to
     * FilterResultActivity.
     */
    private String selectedDate = null;
    private Double min1 = null;
    private Double max1 = null;
    /**
     * Spinner positions. 0 matches the placeholder entry, so if no selection is made both ends
     * send a null id.
     */
    private int positionOrg = 0;
    private int positionDes = 0;
    private TextView PRICEProgressID;
    private TextView DistanceProgressID;
    private TextView minPrice;
    private TextView maxPrice;
    /**
     * Set true only when the parsed list holds at least one real city besides the placeholder.
     */
    private Boolean hasCities = false;


    private SharedPreferences preferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        TextView title = getActivity().findViewById(R.id.PublicTitle_toolbar);
        title.setText(R.string.Filter);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With the empty default, neither date picker case matches, so the date field gets no
        // click listener.
        String lang = preferences.getString("myLanguage", "");

        spinnerOrg = view.findViewById(R.id.sp_origin);
        spinnerDes = view.findViewById(R.id.sp_destination);
        filterBTN = view.findViewById(R.id.filterBTN);
        // Cities load asynchronously. Until the callback fills them, the spinners stay empty and
        // hasCities stays false.
        getCity(getActivity(), getCityCallbackListener).start(null);





        spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is used when building the filter. The trimmed name is stored
                // but not sent.
                originCityName = spinnerOrg.getSelectedItem().toString().trim();
                positionOrg = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerDes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                destinationCityName = spinnerDes.getSelectedItem().toString().trim();
                positionDes = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        DatePick = view.findViewById(R.id.DatePick1);
        final Typeface iran = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/IRANSans.ttf");
        switch (lang) {
            case "en":
                DatePick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // mis-clicking prevention, using threshold of 1500 ms
                        if (SystemClock.elapsedRealtime() - cLastClickTime < 1500) {
                            return;
                        }
                        cLastClickTime = SystemClock.elapsedRealtime();
                        // Sets the default locale for the whole app process, not just this dialog,
                        // before the platform picker is built.
                        Locale.setDefault(Locale.ENGLISH);
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        // The picker opens on today's date and reports through mDateSetListener.
                        // That listener is assigned just below, before any click can happen.
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, year, month, day);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                });

                mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based, so index 2 becomes 3. No zero padding
                        // is added: year Y, month 3 and day 7 give "Y-3-7T00:00:00".
                        month = month + 1;
                        selectedDate = year + "/" + month + "/" + day;

                        DatePick.setText(selectedDate);
                        selectedDate = year + "-" + month + "-" + day + "T00:00:00";
                    }
                };
                break;
            case "fa":
                DatePick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // mis-clicking prevention, using threshold of 1500 ms
                        if (SystemClock.elapsedRealtime() - cLastClickTime < 1500) {
                            return;
                        }
                        cLastClickTime = SystemClock.elapsedRealtime();

                        // A new dialog with the IRANSans typeface is built on each accepted click.
                        new PersianDatePickerDialog(getActivity())
                                .setPositiveButtonString(getResources().getString(R.string.Accept))
                                .setNegativeButton(getResources().getString(R.string.Cancel))
                                .setTypeFace(iran)
                                .setActionTextColor(Color.GRAY)
                                .setListener(new Listener() {
                                    @Override
                                    public void onDateSelected(PersianCalendar persianCalendar) {

                                        // The text shown is the Persian year, month and day with
                                        // Persian digits. selectedDate is overwritten below with
                                        // the Gregorian form.
                                        selectedDate = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
                                        selectedDate = StringManager.convertEnglishNumbersToPersian(selectedDate);
                                        DatePick.setText(selectedDate);

                                        DateConverter dateConverter = new DateConverter();
                                        // DateConverter turns the Persian date into Gregorian
                                        // fields, read back through its getters, so the value sent
                                        // has the same format as the "en" branch.
                                        dateConverter.persianToGregorian(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                                        String year = String.valueOf(dateConverter.getYear());
                                        String month = String.valueOf(dateConverter.getMonth());
                                        String day = String.valueOf(dateConverter.getDay());
                                        selectedDate = year + "-" + month + "-" + day + "T00:00:00";
                                    }

                                    @Override
                                    public void onDisimised() {

                                    }

                                })
                                .show();

                    }
                });

                break;
            // Other languages set no listener, so selectedDate stays null and the filter sends no
            // date.
            default:
        }


        filterBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mis-clicking prevention, using threshold of 1500 ms
                if (SystemClock.elapsedRealtime() - fLastClickTime < 1500) {
                    return;
                }
                fLastClickTime = SystemClock.elapsedRealtime();
                // hasCities is true only once at least one real city has loaded. Position 0 is the
                // "Select" placeholder with a null id, so leaving a spinner there sends null for
                // that end.
                if (hasCities){
                    // Positions index cities directly because cityNames was built from the same
                    // list in the same order, placeholder included.
                    orgID = cities.get(positionOrg).getId();
                    desID = cities.get(positionDes).getId();
                }else {
                    orgID = null;
                    desID = null;
                }

                // FilterResultActivity reads the extras under these three keys. Any of them may be
                // null.
                Intent intent = new Intent(getActivity(), FilterResultActivity.class);
                intent.putExtra("filter_orgID", orgID);
                intent.putExtra("filter_desID", desID);
                intent.putExtra("filter_selectedDate", selectedDate);
                startActivity(intent);
            }
        });






        return view;
    }






    //for update data list
    ControllerCallback getCityCallbackListener = new ControllerCallback<GetAllCitiesController.Response>() {
        // Kept so that cancelling the please-wait dialog can cancel the running request.
        Controller controller = null;
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            this.controller = controller;

            // The wait dialog is shown while the request runs and is dismissed first in onFinish,
            // whatever the outcome.
            showPleaseWaitDialog(getActivity(), true);
        }
        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            this.controller.cancel();
        }

        @Override
        public void onFinish(Controller controller, final GetAllCitiesController.Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(controller, response);
            // The user may have left the filter tab before the answer came.
            if (getActivity() == null)
                return;
            // On a failed reply nothing is filled, so both spinners stay empty and hasCities stays
            // false.
            if(response.getApiResponse().wasSuccessful()) {
                // The parse and the spinner setup run on the UI thread because they touch views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Reads the "cities" data field and turns it back into text for
                        // CityParser, which expects a JSON array.
                        data = response.getApiResponse().getDataField("cities").toString();


                        CityParser parser = new CityParser();
                        try {
                            cities = parser.parseResponse(data);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply leaves an empty list, so only the placeholder is
                            // shown and hasCities stays false.
                            cities = new LinkedList<>();
                        }

                        CityModel city = new CityModel();
                        city.setName(getResources().getString(R.string.Select));
                        city.setId(null);
                        // Inserting at index 0 shifts every parsed city up by one, so the list
                        // matches the spinner positions where 0 is "Select".
                        cities.add(0, city);
                        cityNames = new String[cities.size()];
                        for (int i = 0; i < cities.size(); i++) {
                            cityNames[i] = cities.get(i).getName();
                        }
                        // For example, a reply with 3 cities gives 4 entries here, so hasCities
                        // becomes true. An empty reply gives 1 entry and leaves it false.
                        if (cities.size() > 1){
                            hasCities = true;
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, cityNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Both spinners share one adapter over the same names, so a position means
                        // the same city in either spinner.
                        spinnerDes.setAdapter(adapter);
                        spinnerOrg.setAdapter(adapter);

                        // Sets the titles and close buttons of the searchable spinners' dialogs
                        // after the adapters are in place.
                        spinnerOrg.setTitle(getString(R.string.origin));
                        spinnerOrg.setPositiveButton(getString(R.string.close));
                        spinnerDes.setTitle(getString(R.string.destination));
                        spinnerDes.setPositiveButton(getString(R.string.close));
                    }
                });


            }

        }
    };
    /**
     * Only builds the controller and attaches the callback. The request runs when the caller calls
     * start.
     */
    public Controller getCity(Context context, ControllerCallback callback) {
        Controller controller = new GetAllCitiesController(context);
        controller.setCallbackListener(callback);
        return controller;
    }
}
