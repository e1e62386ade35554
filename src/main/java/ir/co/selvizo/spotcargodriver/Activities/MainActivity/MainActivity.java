/*
 * Runs the driver's main screen. A logged-out user is sent to LoginActivity; otherwise a bottom
 * navigation bar swaps five fragments in one frame, location permissions are requested step by
 * step until LocationService can start, and several server requests are fired at startup. The
 * startup requests share one pattern: a factory method wraps a Controller, attaches one of the
 * ControllerCallback fields and returns it, the caller calls start(null), and the callback's
 * onFinish parses the reply on the UI thread and updates fields, default SharedPreferences or
 * dialogs. The startWorking flag is shared by the notification toggle, the working-status
 * callbacks and the "startState" preference, and the keys "isUserLoggedIn", "vehicleId",
 * "helperChecked", "pushToken", "supportNumber" and "isLocationOn" are read or written here.
 * onResume starts LocationService again when it is not running and the permissions are in place,
 * and refreshes region data for a signed-in user.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.BaselineLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.FCM.SendFcmTokenController;
import ir.taltelin.spotbaselib.Controllers.Navigation.NavigationController;
import ir.taltelin.spotbaselib.Controllers.Travel.GetCargoController;
import ir.taltelin.spotbaselib.Controllers.Travel.GetNotification;
import ir.taltelin.spotbaselib.Controllers.Travel.GetPhoneNumber;
import ir.taltelin.spotbaselib.Controllers.Travel.GetWorkingStatus;
import ir.taltelin.spotbaselib.Controllers.Travel.SendWorkingStatus;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.Carriage;
import ir.taltelin.spotbaselib.Models.IsActive;
import ir.taltelin.spotbaselib.Models.NeedUpdate;
import ir.taltelin.spotbaselib.Models.SupportNumberModel;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.ChoosePlateActivity;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.LoginActivity;
import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseActivity;
import ir.co.selvizo.spotcargodriver.Activities.Details.CarriageByIdParser;
import ir.co.selvizo.spotcargodriver.Activities.Details.DetailsCarriagesActivity;
import ir.co.selvizo.spotcargodriver.Activities.Filter.FilterFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment.TotalCargoesFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment.MyCargoesFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment.ProfileFragment;
import ir.co.selvizo.spotcargodriver.Activities.SendDocument.DocumentsTransitsActivity;
import ir.co.selvizo.spotcargodriver.LocationService;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.co.selvizo.spotcargodriver.Models.Travel;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.StateWatcher.StateWatcher;
import ir.spotbar.api.R;

import org.json.JSONException;

public class MainActivity extends BaseActivity{

    /**
     * Static handle to the latest MainActivity instance, assigned in both the constructor and
     * onCreate. Nothing in this class clears it, so it keeps pointing at the last instance created
     * even after that instance finishes.
     */
    public static MainActivity staticThis = null;
    private ViewGroup frameLayout;
    /**
     * Created when the activity object is constructed, so it is bound to that thread's looper,
     * which is the main thread for activities the system creates. sendWorkingStatusResponse posts
     * its error dialog through it.
     */
    Handler handler = new Handler();
    private ImageButton notifIcon,filter,supportCall;
    private BottomNavigationView bottomBar;
    private Toolbar toolbar;
    private View latestTravelInfoContainer = null;
    /**
     * One queue kept for the activity's lifetime and handed to every synchronizeRegions call made
     * by updateInfo.
     */
    private RequestQueue updateInfo_requestQueue = RequestQueue.createNormalQueue(4);
    private FilterFragment filterFragment;
    private Travel currentTravel = null;
    private long lastRemoteConfigUpdateTime = 0;
    private boolean isUserLocatorEnabled = false;
    private final long REMOTE_CONFIG_UPDATE_INTERVAL = 5 * 60 * 1000; //5 minutes
    /**
     * Request code given to getErrorDialog in isGooglePlayServicesAvailable, so the result of the
     * Play services resolution comes back tagged with it.
     */
    private final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 2404;
    private boolean enableLocationTrackerAfterPermissionIsGranted = false;
    private LocationSystemCallback locationSystemCallback = null;
    /**
     * Whether the driver wants new-cargo notifications. It is seeded from "startState" in
     * onCreate, replaced by the server value in getWorkingStatusResponse, flipped by notifIcon
     * clicks, and written back to "startState" only after sendWorkingStatus succeeds.
     */
    private Boolean startWorking = false;
    /**
     * Default SharedPreferences, reassigned to the same store in several callbacks. setFcmRegister
     * reads it, so it must be set before that call.
     */
    SharedPreferences peference = null;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private String supportNumber = null;
    IsActive isActive = null;
    private SupportNumberModel supportNumberModel = null;
    private IsActiveParser isActiveParser = null;
    private SupportNumberParser supportNumberParser = null;
    private NeedUpdate needUpdate = null;
    /**
     * Both stay 0.0 in the shown code, so getPhoneNumber is sent 0.0, 0.0 as the position.
     */
    private double latitude = 0.0, longitude = 0.0;
    private final int GPS_PERMISSION_REQUEST = 100;
    private Dialog helperStart_dialog = null;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true leaves the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private CheckBox helperStart_Chk = null;
    private TextView helperStart_Btn = null;
    private TextView helperStart_TXT = null;
    /**
     * Stored as the string "true" or "false" under "helperChecked". The toggle shows the helper
     * dialog only while the stored value equals "false".
     */
    private String helperChecked = "false";
    private Button Btn_doc = null;
    private MyCargoesFragment myCargoesFragment;
    private IncomeFragment incomeFragment;
    private ProfileFragment profileFragment;
    private Boolean isUserLoggedIn;
    private Boolean comeFromFCM = false;
    private String travelOfferId = null;
    private CarriageByIdParser carriageParser;
    private Carriage travelOffer = null;
    private String vehicleId = null;
    private SharedPreferences preferences;
    private TotalCargoesFragment totalCargoesFragment;

    /**
     * Only logs the change; it keeps no state.
     */
    CompoundButton.OnCheckedChangeListener onActivitySwitchCheckChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.debugLog("ControlActivity", "On switch check changed...!");
        }
    };

    /**
     * Assigning here makes staticThis usable from the moment the object exists, before onCreate
     * runs.
     */
    public MainActivity() {
        staticThis = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the window
        // and the inflated views pick it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        staticThis = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is false, so a fresh install with no stored flag takes the login branch
        // below.
        isUserLoggedIn = preferences.getBoolean("isUserLoggedIn", false);

        // finish() only schedules the close, so a logged-out user returns here before the layout
        // is inflated and the status, phone number, token and notification requests are started.
        if (isUserLoggedIn == false){
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // Reached only for a logged-in user; every findViewById below depends on this layout.
        setContentView(R.layout.activity_main_menu);


        bottomBar = findViewById(R.id.navigation);
        // setNavigationTypeface walks the bottomBar field, not its argument, so bottomBar has to
        // be assigned on the line above first.
        setNavigationTypeface(bottomBar);

        //Document
        Btn_doc = findViewById(R.id.Btn_doc);
        Btn_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this , DocumentsTransitsActivity.class);
                startActivity(intent);
            }
        });

        frameLayout = (ViewGroup) findViewById(R.id.frameLayout);

        // Each fragment is created once per onCreate and then reused, so the same fragment objects
        // are reattached to frameLayout whenever the user returns to a tab.
        totalCargoesFragment = new TotalCargoesFragment();
        myCargoesFragment = new MyCargoesFragment();
        incomeFragment = new IncomeFragment();
        profileFragment = new ProfileFragment();
        filterFragment = new FilterFragment();

        final MainActivity activity = this;

        // Each known tab id commits a replace of frameLayout's content. Returning true for any id
        // lets the bar mark the tapped item as selected.
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = item -> {
            final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            switch (item.getItemId()) {
                case R.id.tab_cargoes:

                    transaction.replace(R.id.frameLayout, totalCargoesFragment);
                    transaction.commit();
                    break;
                case R.id.tab_my_cargoes:
                    transaction.replace(R.id.frameLayout, myCargoesFragment);
                    transaction.commit();
                    break;
                case R.id.tab_accounting:

                    transaction.replace(R.id.frameLayout, incomeFragment);
                    transaction.commit();
                    break;
                case R.id.tab_profile:
                    transaction.replace(R.id.frameLayout, profileFragment);
                    transaction.commit();
                    break;


                case R.id.tab_filter:
                    transaction.replace(R.id.frameLayout, filterFragment);
                    transaction.commit();
                    break;
            }
            return true;
        };

        // The listener must be set before setSelectedItemId, because selecting the default item
        // calls it, and that call is what puts totalCargoesFragment into the frame.
        bottomBar.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //default view
        bottomBar.setSelectedItemId(R.id.tab_cargoes);
        BottomNavigationViewHelper.disableShiftMode(bottomBar);

        //location permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }

        toolbar =  findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        TextView publicTitle = findViewById(R.id.PublicTitle_toolbar);
        publicTitle.setText(com.wang.avi.R.string.app_name);

        // Open the carriage passed in the intent extras
        if (isUserLoggedIn){

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Log.d("MainActivity: ", "Key: " + key + " Value: " + value );
                    if (key.equals("CARRIAGE_ID")){
                        // The cast expects a String extra; any other type stored under this key
                        // throws ClassCastException here.
                        travelOfferId = (String) value;
                        getCargo(MainActivity.this, travelOfferId, getTravelOfferResponse).start(null);
                    }
                }
            }

        }



        // This editor is kept for the push token write further down.
        peference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = peference.edit();
        startWorking = peference.getBoolean("startState",false);
        notifIcon = findViewById(R.id.PublicLeft_icon_id);
        // Status code for Play services, which checkPlayService below turns into a yes or no.
        int googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        ///Show support number///

        getPhoneNumber(getApplicationContext(),latitude,longitude, getPhoneNumberResponse).start(null);


        ///Google Services///
        Boolean playServicesAvailable = checkPlayService(googleAvailable);

        // When checkPlayService reports anything but SUCCESS, the Play services store page is
        // opened with ACTION_VIEW. onCreate carries on with the remaining requests either way.
        if (!playServicesAvailable){
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=en");
            Intent intentPlay = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intentPlay);

        }
        ///Set PushToken///
        editor.putString("pushToken", FirebaseInstanceId.getInstance().getToken());
        // apply updates the in-memory preferences at once and writes to disk later, so
        // setFcmRegister on the next line already reads the new pushToken. If getToken returned
        // null, putString with null removes the key and setFcmRegister falls back to "".
        editor.apply();
        setFcmRegister(MainActivity.this, setFcmRegisterResponse).start(null);

        ////Update Dialog///
        getWorkingStatus(getApplicationContext(), getWorkingStatusResponse).start(null);
        // Only its side effect matters here. On a failing status it shows a dialog that can finish
        // the activity, in addition to the store page opened above.
        isGooglePlayServicesAvailable(this);
        getNotification(MainActivity.this,getNotificationResponse).start(null);
        // Toggle: the icon and startWorking flip at once and the new value is sent to the server.
        // If the send fails, the icon and the field keep the new value while "startState" still
        // holds the old one. Turning off sets the icon before the helper dialog, while turning on
        // shows the dialog first; both show it only while "helperChecked" equals "false".
        notifIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startWorking){
                    notifIcon.setImageResource(R.drawable.ic_stop_notif);
                    startWorking = false;
                    sendWorkingStatus(MainActivity.this, startWorking, sendWorkingStatusResponse).start(null);
                    if (peference.getString("helperChecked","false").equals("false")){
                        helpStart("دریافت اعلان بارهای جدید خاموش شد");
                    }

                }
                else {
                    if (peference.getString("helperChecked","false").equals("false")) {
                        helpStart("دریافت اعلان بارهای جدید روشن شد");
                    }
                    notifIcon.setImageResource(R.drawable.ic_start_notif);
                    startWorking =true;
                    sendWorkingStatus(MainActivity.this, startWorking, sendWorkingStatusResponse).start(null);
                }

            }
        });

        // Reads the same key as at the start of onCreate, so the value differs only if something
        // stored a new one in between.
        isUserLoggedIn = peference.getBoolean("isUserLoggedIn", false);

    }

    /**
     * Looks for LocationService among running services by class name. On API 26 and above,
     * getRunningServices lists only the caller's own services, which still covers this app's
     * LocationService.
     */
    private boolean isLocationServiceRunning() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            for (ActivityManager.RunningServiceInfo service :
                    activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The running check is evaluated twice, once for the log line and once for the branch.
        Log.d("myLog", "location is enabled " + isLocationServiceRunning());
        if (!isLocationServiceRunning())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Fine location is required first. On Q and above, background location must also
                // be granted; below Q, fine location alone is enough. startService() then checks
                // the "isLocationOn" preference and the running state once more.
                if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            startService();
                        }
                    } else {
                        startService();
                    }
                }
            }
        }

        // Time of this resume, in milliseconds since the epoch.
        lastRemoteConfigUpdateTime = System.currentTimeMillis();
        updateInfo();
        getUpdaterServiceConnection().connect();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            if (receiver.isOrderedBroadcast())
                unregisterReceiver(receiver);
        }
    }

    private void updateInfo() {
        // Runs only when SettingsManager reports a current user. The null callback means this
        // method does nothing with the outcome.
        if (SettingsManager.getCurrentUser() != null) {
            new NavigationController(this).synchronizeRegions(
                    updateInfo_requestQueue,
                    null
            );
        }
    }


    @Override
    protected synchronized void onUpdaterServiceStatusChanged(UpdaterService.Status status) {
        super.onUpdaterServiceStatusChanged(status);
    }


    /**
     * Sends UpdaterService an intent carrying StateWatcher's retry action; the service decides
     * what the retry does.
     */
    public void onStateUpdateRetryButtonClicked(View sender) {
        Intent intent = new Intent(this, UpdaterService.class);
        intent.setAction(StateWatcher.ACTION_STATE_WATCHER_UPDATE_RETRY);
        startService(intent);
    }


    /**
     * Permission ladder: fine location first, then background location on Q and above. Example on
     * an Android 10 device after a fresh install: fine is missing, so request code 1 is sent. Once
     * it is granted, onRequestPermissionsResult calls this again, background is now the missing
     * one, and the dialog below appears. Its positive button sends request code 2, and granting
     * that starts LocationService.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkLocationPermission() {
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    final MainActivity activity = this;
                    // The dialog cannot be dismissed with back or an outside tap, so one of the
                    // two buttons must be chosen. The positive one requests background location;
                    // the negative one opens this app's system settings page.
                    AlertDialog alert = new AlertDialog.Builder(this)
                            .setMessage(R.string.askForBackgroundPermission)
                            .setPositiveButton("متوجه شدم", (dialogInterface, i) -> {
                                activity.requestBackgroundLocation();
                            })
                            .setNegativeButton("برو به تنظیمات", (dialogInterface, i) -> {
                                try {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                } catch (NullPointerException e) {
                                    Logger.logException(e);
                                }
                            })
                            .setCancelable(false)
                            .create();
                    alert.show();
                    // The dialog's message and button views exist only once show() has built them,
                    // so these lookups must follow alert.show().
                    TextView textView = alert.findViewById(android.R.id.message);
                    Button button1 = alert.findViewById(android.R.id.button1);
                    Button button2 = alert.findViewById(android.R.id.button2);
                    textView.setTypeface(ResourcesCompat.getFont(this, R.font.iransans));
                    textView.setTextColor(textView.getContext().getColor(R.color.Gray3));
                    // The size is in scaled pixels, the default unit of setTextSize(float).
                    textView.setTextSize(14);
                    button1.setTypeface(ResourcesCompat.getFont(this, R.font.iransans));
                    button2.setTypeface(ResourcesCompat.getFont(this, R.font.iransans));
                } else {
                    if (checkSelfPermission(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startService();
                    }
                }
            } else {//permission is granted prior to android Q.
                startService();
            }
        } else if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestFineLocation();
            } else {
                requestFineLocation();
            }
        }
    }

    /**
     * Code 2 routes the answer to the background-location branch of onRequestPermissionsResult.
     */
    private void requestBackgroundLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
    }

    /**
     * Code 1 routes the answer to the fine-location branch of onRequestPermissionsResult, which
     * runs checkLocationPermission again.
     */
    private void requestFineLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; a null activity gives false with no UI. Any
     * other status shows either the library's resolution dialog, which finishes the activity when
     * dismissed or cancelled, or a plain alert whose OK button finishes it.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {


        if (activity == null)
            return false;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                Dialog mDialog = googleApiAvailability.getErrorDialog(activity, status, GOOGLE_PLAY_SERVICES_REQUEST_CODE);
                mDialog.setOnDismissListener(dialog -> activity.finish());
                mDialog.setOnCancelListener(dialog -> activity.finish());
                mDialog.show();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Fatal error")
                        .setMessage("Needs play services...!")
                        .setPositiveButton("OK", (dialog, id) -> activity.finish())
                        .create()
                        .show();
            }
            return false;
        }

        return true;
    }

    /**
     * Contract for reporting location state. The locationSystemCallback field has this type and
     * starts as null.
     */
    public interface LocationSystemCallback {

        void onLocationEnabled(String message);

        void onLocationDisabled(String message);

        void onUserTrackingStatusChanged(boolean isTracking);

        void onLocationFixtureStatusChanged(boolean isLocationFixed);

        void permissionStatusChanged(boolean permissionGranted);


    }

    //back button
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. The first press arms the flag and shows a toast, and a
        // delayed task disarms it. Example: presses at 0 s and 1.5 s send the task back and
        // finish; presses at 0 s and 2.5 s count as two first presses.
        if (doubleBackToExitPressedOnce) {
            moveTaskToBack(true);
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exitWithDoubleClick, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Builds an unstarted SendWorkingStatus controller for the given flag and attaches the
     * callback; the caller must call start to send it.
     */
    public Controller sendWorkingStatus(Context context,Boolean status, ControllerCallback co){

        Controller controller = new SendWorkingStatus(context,status);
        controller.setCallbackListener(co);
        return controller;
    }

    /**
     * Shows a please-wait dialog while the status is sent and keeps the started controller, so
     * cancelling that dialog cancels the request. Success stores startWorking under "startState".
     * A UserService-category failure shows the server's message in a dialog posted through
     * handler; any other failure goes to handleResponseErrors.
     */
    ControllerCallback sendWorkingStatusResponse = new ControllerCallback() {
        Controller controller = null;

        @Override
        public void onStart(Controller startedController) {
            super.onStart(startedController);
            this.controller = startedController;
            showPleaseWaitDialog(MainActivity.this, true);
        }

        @Override
        protected void onPleaseWaitCanceled() {
            super.onPleaseWaitCanceled();
            this.controller.cancel();
        }

        @Override
        public void onFinish(Controller finishedController, Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(finishedController, response);
            if (response.getApiResponse().wasSuccessful()) {
                peference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = peference.edit();
                // Stores the field's value at finish time, which is the value sent unless the
                // toggle was pressed again in the meantime.
                editor.putBoolean("startState",startWorking);
                editor.apply();
            }
            else {
                if (response.getApiResponse().getStatus().getCategory() == ApiStatusCode.Category.UserService) {
                    handler.post(() -> new AlertDialog.Builder(MainActivity.this)
                            .setMessage(response.getApiResponse().getStatus().getMessage(MainActivity.this))
                            .setPositiveButton(R.string.Ok, null)
                            .create()
                            .show());
                } else {
                    handleResponseErrors(MainActivity.this, response.getApiResponse());
                }
            }

        }

        @Override
        protected void onRetry() {
            super.onRetry();
        }
    };

    /**
     * Builds an unstarted GetWorkingStatus controller with the callback attached.
     */
    public Controller getWorkingStatus(Context context, ControllerCallback co){

        Controller controller = new GetWorkingStatus(context);
        controller.setCallbackListener(co);
        return controller;

    }

    /**
     * On success, the server's active flag replaces startWorking and the icon is set from it on
     * the UI thread. Failures go to handleResponseErrors and leave the icon untouched.
     */
    ControllerCallback getWorkingStatusResponse = new ControllerCallback() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {

            super.onStart(controller);
            showPleaseWaitDialog(getApplicationContext(), true);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller finishedController, Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(finishedController, response);
            if (response.getApiResponse().wasSuccessful()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Null data, or a parse error that leaves isActive null on the first
                            // call, throws inside this try and is caught below. In that case
                            // startWorking keeps the value loaded from "startState", and the icon
                            // is set from that stored value instead.
                            String responseValue = response.getApiResponse().getData().toString();
                            isActiveParser = new IsActiveParser();
                            try {
                                isActive = isActiveParser.parseResponse(responseValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startWorking = isActive.getActiveStatus();

                        } catch (Exception e) {

                        }
                        if (startWorking) {
                            notifIcon.setImageResource(R.drawable.ic_start_notif);
                        } else {
                            notifIcon.setImageResource(R.drawable.ic_stop_notif);
                        }

                    }
                });

            } else {
                handleResponseErrors(MainActivity.this, response.getApiResponse());

            }
        }

    };

    /**
     * Posts to the UI thread, so it can be called from any thread. The alert is not cancelable,
     * and its close button needs no code because an AlertDialog button dismisses the dialog after
     * its handler runs.
     */
    public void ShowNotification(String title, String body) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setup the alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(title);
                builder.setMessage(body);
                builder.setCancelable(false);
                // add a button
                builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /**
     * Builds an unstarted GetNotification controller with the callback attached.
     */
    public Controller getNotification(Context context, ControllerCallback co){

        Controller controller = new GetNotification(context);
        controller.setCallbackListener(co);
        return controller;

    }

    /**
     * Null data shows nothing, and neither does data that fails to parse.
     */
    ControllerCallback getNotificationResponse = new ControllerCallback() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {

            super.onStart(controller);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller finishedController, Response response) {
            super.onFinish(finishedController, response);
            // A successful reply with data is parsed into needUpdate and shown with ShowUpdateNeed
            // on the UI thread. The return inside the catch leaves only the lambda, not onFinish.
            if (response.getApiResponse().wasSuccessful()) {
                runOnUiThread(() -> {
                    JsonObject data = response.getApiResponse().getData();
                    if (data != null) {
                        String responseValue = data.toString();
                        UpdateParser updateParser = new UpdateParser();
                        try {
                            needUpdate = updateParser.parseResponse(responseValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        String title = needUpdate.getTitle();
                        String body = needUpdate.getBody();
                        String updateURL = needUpdate.getUpdateURL();
                        // necessary decides whether ShowUpdateNeed adds a negative button that
                        // lets the user postpone.
                        Boolean necessary = needUpdate.getNecessary();
                        ShowUpdateNeed(title, body, updateURL, necessary);

                    }
                });
            } else {
                handleResponseErrors(MainActivity.this, response.getApiResponse());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        }
    };

    /**
     * Reads pushToken from peference, so peference must be assigned before this runs. An absent
     * key yields "", and that empty token is what the controller is given.
     */
    public Controller setFcmRegister(Context context, ControllerCallback co){

        String pushToken = peference.getString("pushToken", "");
        Controller controller = new SendFcmTokenController(context,pushToken);
        controller.setCallbackListener(co);
        return controller;

    }

    /**
     * Success needs no UI work; failures go to handleResponseErrors.
     */
    ControllerCallback setFcmRegisterResponse = new ControllerCallback() {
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
                runOnUiThread(() -> {
                });
            } else {
                handleResponseErrors(MainActivity.this, response.getApiResponse());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        }
    };

    /**
     * Non-cancelable, so back and outside taps do nothing; the positive button opens updateURL
     * with ACTION_VIEW. When necessary is true there is no negative button, so the positive button
     * is the only way to close the dialog. necessary must be non-null, because !necessary unboxes
     * it.
     */
    public void ShowUpdateNeed(String title, String body, final String updateURL, Boolean necessary) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton("بله",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // If no installed app can handle this URI, startActivity throws
                        // ActivityNotFoundException.
                        Uri uri = Uri.parse(updateURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        if (!necessary) {
            alertDialogBuilder.setNegativeButton("بعدا", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Translates the status code to its ConnectionResult name only for the log, then returns true
     * only for SUCCESS. Any code not listed leaves the name empty and yields false. Example:
     * SERVICE_VERSION_UPDATE_REQUIRED logs that name and returns false, so onCreate opens the
     * store page.
     */
    private Boolean checkPlayService(int googleAvailable) {

        String available = "";

        switch (googleAvailable) {

            case ConnectionResult.SUCCESS:
                available = "SUCCESS";
                break;

            case ConnectionResult.SERVICE_MISSING:
                available = "SERVICE_MISSING";
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                available = "SERVICE_VERSION_UPDATE_REQUIRED";
                break;

            case ConnectionResult.SIGN_IN_REQUIRED:
                available = "SIGN_IN_REQUIRED";
                break;

            case ConnectionResult.NETWORK_ERROR:
                available = "NETWORK_ERROR";
                break;

            case ConnectionResult.SERVICE_INVALID:
                available = "SERVICE_INVALID";
                break;

            case ConnectionResult.API_UNAVAILABLE:
                available = "API_UNAVAILABLE";
                break;

            case ConnectionResult.RESTRICTED_PROFILE:
                available = "RESTRICTED_PROFILE";
                break;

            default:
                break;
        }

        Log.i("googleService :", available);
        Log.i("TAG", "cpuModel: " + Build.CPU_ABI);

        return available.equals("SUCCESS");
    }


    /**
     * Builds an unstarted GetPhoneNumber controller for the given coordinates with the callback
     * attached.
     */
    public Controller getPhoneNumber(Context context, double latitude, double longitude, ControllerCallback co){

        Controller controller = new GetPhoneNumber(context, latitude, longitude);
        controller.setCallbackListener(co);
        return controller;

    }

    //Phone Number

    ControllerCallback getPhoneNumberResponse = new ControllerCallback() {
        // Shows a please-wait dialog for the support-number request and dismisses it on finish;
        // failures go to handleResponseErrors.
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {

            super.onStart(controller);
            showPleaseWaitDialog(getApplicationContext(), true);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller finishedController, Response response) {
            dismissPleaseWaitDialog();
            super.onFinish(finishedController, response);
            if (response.getApiResponse().wasSuccessful()) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Null data, or a parse error that leaves supportNumberModel null,
                            // throws inside the outer try, which is ignored. In that case
                            // "supportNumber" keeps whatever value was stored before.
                            String responseValue = response.getApiResponse().getData().toString();
                            supportNumberParser = new SupportNumberParser();
                            try {
                                supportNumberModel = supportNumberParser.parseResponse(responseValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            supportNumber = supportNumberModel.getSupportNumber();
                            //Sharedpref
                            peference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = peference.edit();
                            editor.putString("supportNumber", supportNumber);
                            editor.apply();
                        } catch (Exception ignored) {

                        }


                    }
                });

            } else {
                handleResponseErrors(MainActivity.this, response.getApiResponse());

            }
        }

    };

    //Help dialog
    public void helpStart(String message) {

        // A new Dialog is built on every call, and the helperStart_ fields are pointed at its
        // views, so they refer to the most recent helper dialog.
        helperStart_dialog = new Dialog(this, R.style.Dialog);
        helperStart_dialog.setContentView(R.layout.dialog_helperstart);
        helperStart_dialog.show();
        helperStart_dialog.setCancelable(true);
        helperStart_TXT = helperStart_dialog.findViewById(R.id.txt_message);
        helperStart_Btn = helperStart_dialog.findViewById(R.id.helperSt_OK_btn);
        helperStart_Chk = helperStart_dialog.findViewById(R.id.helperStart_checkbox);
        helperStart_TXT.setText(message);
        helperStart_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helperStart_dialog.dismiss();
                // Ticking the box stores "true" under "helperChecked", after which the
                // notification toggle no longer opens this dialog. Leaving it unticked keeps the
                // dialog appearing on every toggle.
                if (helperStart_Chk.isChecked()) {
                    helperChecked = "true";
                    preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("helperChecked", helperChecked);
                    editor.apply();
                }
            }
        });

    }
    /**
     * Builds an unstarted GetCargoController for the carriage id with the callback attached.
     */
    public Controller getCargo(Context context,String carriageId, ControllerCallback co){
        Controller controller = new GetCargoController(context, carriageId);
        controller.setCallbackListener(co);
        return controller;
    }

    /**
     * On a successful reply, the carriage is parsed on the UI thread. A driver with no stored
     * "vehicleId" is sent to ChoosePlateActivity first; otherwise DetailsCarriagesActivity opens
     * with the carriage's fields as extras. A failed reply shows the errorLoading toast.
     */
    ControllerCallback getTravelOfferResponse = new ControllerCallback<GetCargoController.Response>() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {

            super.onStart(controller);
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller finishedController, GetCargoController.Response response) {
            super.onFinish(finishedController, response);
            if (response.getApiResponse().wasSuccessful()) {
                if (response.getApiResponse().wasSuccessful()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String responseValue = response.getApiResponse().getData().toString();
                                carriageParser = new CarriageByIdParser();
                                // A JSONException leaves travelOffer at its earlier value, which
                                // is null on the first call, and a null travelOffer opens nothing.
                                travelOffer = carriageParser.parseResponse(responseValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (travelOffer!=null) {
                                preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                isUserLoggedIn = preferences.getBoolean("isUserLoggedIn", false);
                                vehicleId = preferences.getString("vehicleId", "");

                                if (isUserLoggedIn){

                                    // vehicleId defaults to "", so a missing key counts as no
                                    // vehicle chosen.
                                    if (vehicleId.equals("")) {
                                        Intent intent = new Intent(MainActivity.this, ChoosePlateActivity.class);
                                        intent.putExtra("comeFromFCM", false);
                                        startActivity(intent);
                                    } else {

                                        // The receiving activity reads these extras by their
                                        // string names, so each key here has to match the name it
                                        // looks up. Status is passed as the string "0".
                                        Intent intent = new Intent(MainActivity.this , DetailsCarriagesActivity.class);
                                        intent.putExtra("originInput", (travelOffer.getOrigin()));
                                        intent.putExtra("originLat", (travelOffer.getOriginLatitude()));
                                        intent.putExtra("originLng", (travelOffer.getOriginLongitude()));
                                        intent.putExtra("desLat", (travelOffer.getDestinationLatitude()));
                                        intent.putExtra("desLng", (travelOffer.getDestinationLongitude()));
                                        intent.putExtra("destinationInput", (travelOffer.getDestination()));
                                        intent.putExtra("remittanceCode", (travelOffer.getKey()));
                                        intent.putExtra("cargoType", (travelOffer.getProduct()));
                                        intent.putExtra("Status", "0");
                                        intent.putExtra("wayBillTitle", (travelOffer.getCarriageContractor()));
                                        intent.putExtra("startDate", (travelOffer.getStartDate()));
                                        intent.putExtra("description", (travelOffer.getDescription()));
                                        intent.putExtra("pricePerUnitDriver", (travelOffer.getPricePerUnitDriver()));
                                        intent.putExtra("priceBeforeTransit", (travelOffer.getPriceBeforeTransit()));
                                        intent.putExtra("extraPrice", (travelOffer.getExtraPrice()));
                                        intent.putExtra("dateTimeOffset", (travelOffer.getDateTimeOffset()));
                                        intent.putExtra("id",(travelOffer.getId()));
                                        startActivity(intent);
                                    }

                                }

                            }


                        }
                    });

                }
                else {
                    handleResponseErrors(MainActivity.this, response.getApiResponse());
                }
            } else {
                Toast.makeText(MainActivity.this, R.string.errorLoading,Toast.LENGTH_LONG).show();

            }
        }

    };

    /**
     * For the BROADCAST_LOCATION_PERMISSION_REQUEST action, it reads IS_PERMISSION_GRANTED with a
     * default of true.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_LOCATION_PERMISSION_REQUEST")) {
                intent.getBooleanExtra("IS_PERMISSION_GRANTED", true);
            }
        }
    };

    /**
     * Overload with no arguments, alongside Context.startService(Intent). It starts
     * LocationService only when "isLocationOn" is true (also the default for an absent key) and
     * the service is not already running. Example: with "isLocationOn" set to false, a granted
     * permission still starts nothing.
     */
    void startService() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isLocationEnabled = preferences.getBoolean("isLocationOn", true);
        if (isLocationEnabled
                && !isLocationServiceRunning())
            startService(new Intent(this, LocationService.class));
    }


    /**
     * Non-static inner class, so each instance belongs to an enclosing MainActivity.
     */
    public class LocationBroadcastReceiver extends BroadcastReceiver {
        public LocationBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_LOCATION_PERMISSION_REQUEST")) {

            }
        }
    }

    /**
     * The request code picks the branch: 1 for fine location, 2 for background location.
     * grantResults is empty when the request was interrupted, which the length checks treat as a
     * denial. A fine-location grant runs checkLocationPermission again, which on Q and above goes
     * on to ask for background location, and then calls startService(), which does not itself
     * check background permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkLocationPermission();
                }
                startService();

            }
        } else if (requestCode == 2) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startService();
            }
        }
    }

    /**
     * Applies the IRANSans asset font to the bottom bar labels. It walks the bar's first child,
     * then each item's children, and sets the typeface on each TextView inside a BaselineLayout.
     * It works on the bottomBar field and returns v unchanged. createFromAsset throws if the font
     * file is missing from assets, and the instanceof checks skip any views that are not of the
     * expected types.
     */
    public View setNavigationTypeface(View v) {

        Typeface mTyp = Typeface.createFromAsset(getAssets(), "Fonts/IRANSans.ttf");
        ViewGroup v_bottom_nav_menu = (ViewGroup) bottomBar.getChildAt(0);

        for (int i_bottom_nav_menu = 0; i_bottom_nav_menu < v_bottom_nav_menu.getChildCount(); i_bottom_nav_menu++) {
            ViewGroup v_bottom_nav_menu_item = (ViewGroup) v_bottom_nav_menu.getChildAt(i_bottom_nav_menu);
            for (int i = 0; i < v_bottom_nav_menu_item.getChildCount(); i++) {

                View v_title_container = v_bottom_nav_menu_item.getChildAt(i);
                if (v_title_container instanceof BaselineLayout) {

                    BaselineLayout v_title_container_bl = ((BaselineLayout) v_title_container);
                    for (int i_title = 0; i_title < v_title_container_bl.getChildCount(); i_title++) {

                        View v_title = v_title_container_bl.getChildAt(i_title);
                        if (v_title instanceof TextView) {
                            ((TextView) v_title).setTypeface(mTyp);

                        }
                    }
                }
            }
        }

        return v;

    }

}
