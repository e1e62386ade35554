/*
 * Shows the driver's profile tab inside the main activity: it requests the driver's details from
 * the server, fills the name and counter labels, and keeps the parsed values in fields that are
 * forwarded to the detail and invite screens. It also opens the support, share, logout and
 * language flows. A switch controls the background location service, and its checked state is kept
 * in line with GPS, location permissions and the stored "isLocationOn" flag. The default
 * SharedPreferences are the shared state: "isLocationOn" drives the switch and "myLanguage"
 * chooses the digit style of the counters, while the syncingSwitch flag tells the listener apart
 * from program-driven state changes.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.GetDriverDetails;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.Profile;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.LoginActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.Activities.Support.CustomSupportActivity;
import ir.co.selvizo.spotcargodriver.LocationService;
import ir.spotbar.api.R;

import java.util.Locale;

import org.json.JSONException;

/**
 * Fragment hosted by the main activity; its own views come from fragment_profile, while the
 * toolbar and its title view are looked up in the hosting activity.
 */
public class ProfileFragment extends Fragment {
    private CircleImageView profileImage = null;
    private Toolbar toolbar;
    /**
     * Last profile parsed from a successful detail response; it stays null until one arrives.
     */
    private Profile driverProfile = null;
    private TextView driverName_TV = null;

    private TextView phoneNumber_TV = null;
    private TextView cargoType_TV = null;
    private TextView carType_TV = null;
    private TextView txt_point = null;
    private TextView txt_complete = null;
    private TextView shareBtn = null;
    private TextView logOutBtn = null;
    private String id = null;
    /**
     * These strings start empty and the two counters start at zero, so the detail screen opened
     * before the server answers receives empty strings and zeros in its extras.
     */
    private String driverName = "";
    private String driverPicUrl = "";
    private String driverNumber = "";
    private String driverCarType = "";
    private String driverCarName = "";

    private String shortCode = "";
    private String smartNumber = "";
    private String year = "";
    private String tankerType = "";
    private String pipeLocation = "";
    private String wheels = "";
    private String bankName = "";
    private String shabaNumber = "";
    private String address = "";
    private int point = 0;
    private int transitComplete = 0;
    private boolean hasMultipleAccount = false;
    /**
     * Only LogOut writes through this editor; the other writes create a local editor.
     */
    private SharedPreferences.Editor editor;
    private TextView languageBtn = null;
    private RelativeLayout shareAppLin = null;
    private LinearLayout languageLin = null;
    private LinearLayout logOutLin = null;
    private LinearLayout supportLin = null;
    private RelativeLayout userInfo_layout = null;
    private String nationalId = "";
    private String vehicleNumber = "";

    /**
     * Looked up in onCreateView but not written anywhere in this class.
     */
    private TextView statusTV = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Both ids are searched in the activity's layout, not the fragment's, so the hosting
        // activity must contain a toolbar and a PublicTitle_toolbar text view or the setText below
        // fails.
        this.toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView toolbarTitleTextView = (TextView) getActivity().findViewById(R.id.PublicTitle_toolbar);
        toolbarTitleTextView.setText(R.string.Profile);

        driverName_TV = (TextView) view.findViewById(R.id.driverName);

        profileImage = (CircleImageView) view.findViewById(R.id.profileID);
        shareAppLin = (RelativeLayout) view.findViewById(R.id.userInvite_layout);
        logOutBtn = (TextView) view.findViewById(R.id.logOutBtn);
        logOutLin=(LinearLayout) view.findViewById(R.id.logOutLin);
        supportLin=(LinearLayout) view.findViewById(R.id.supportLin);
        txt_point = (TextView) view.findViewById(R.id.txt_point);
        txt_complete = (TextView) view.findViewById(R.id.txt_complete);
        versionTXT=(TextView) view.findViewById(R.id.version);

        userInfo_layout = (RelativeLayout) view.findViewById(R.id.userInfo_layout);
        // Must be assigned before checkLocationSwitchState runs further down, because that method
        // sets the switch's checked state.
        switchView = (Switch) view.findViewById(R.id.idSwitch);

        // If the package lookup fails, the stack trace is printed and the version label keeps its
        // layout text.
        try {
            appVersion = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            // The version name is shown with Persian digits and a Persian word before it.
            versionTXT.setText(" نسخه " + StringManager.convertEnglishNumbersToPersian(appVersion));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The callback is an instance field initialised during construction, so it is already set
        // here. The request answers later through its onFinish, which fills the labels.
        getDriverDetails(getActivity(), getDriverDetailsResponse).start(null);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This value is replaced soon after, because checkLocationSwitchState reads the same key
        // again with a default of true.
        isLocationOn = preferences.getBoolean("isLocationOn",false);

        shareAppLin.setOnClickListener(view1 -> SendToFriends());
        logOutLin.setOnClickListener(view1 -> LogOut());
        statusTV = (TextView) view.findViewById(R.id.idTVStatus);


        supportLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CustomSupportActivity.class);
                startActivity(intent);
            }
        });


        // The extras are read from the fields at tap time, so the detail screen gets whatever the
        // last successful response stored, or the initial empty values.
        userInfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               Intent intent=new Intent(getContext(), ProfileInfoActivity.class);

                intent.putExtra("userPicUrl",driverPicUrl);
                intent.putExtra("userName",driverName);
                intent.putExtra("userNumber",driverNumber);
                intent.putExtra("userCarName",driverCarName);
                intent.putExtra("userCarType",driverCarType);
                intent.putExtra("point",point);
                intent.putExtra("transitComplete",transitComplete);
                intent.putExtra("shortCode",shortCode);
                intent.putExtra("smartNumber",smartNumber);
                intent.putExtra("year",year);
                intent.putExtra("tankerType",tankerType);
                intent.putExtra("pipeLocation",pipeLocation);
                intent.putExtra("wheels",wheels);
                intent.putExtra("bankName",bankName);
                intent.putExtra("shabaNumber",shabaNumber);
                intent.putExtra("address",address);
                intent.putExtra("hasMultipleAccount",hasMultipleAccount);
                intent.putExtra("nationalId",nationalId);
                intent.putExtra("vehicleNumber",vehicleNumber);
                startActivity(intent);
            }
        });


//      بررسی برای فعال بودن خدمات موقعیت مکانی
        checkLocationSwitchState();

        // Fires whenever the checked state changes, whether the user taps the switch or code calls
        // setChecked with a different value.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching off by checkLocationSwitchState is no user action: no warning, no prompts.
                if (!isChecked && syncingSwitch)
                    return;
                // Runs on both the on and the off path. It may ask for permissions, start the
                // service, or open the location settings screen when GPS is off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkLocationPermission();
                }
                // Turning on stores the flag, starts the service if it is not already running, and
                // then re-syncs. For example, with GPS off the re-sync computes false and unchecks
                // the switch, and the syncingSwitch guard keeps that from opening the warning
                // dialog.
                if (isChecked) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isLocationOn", true);
                    editor.apply();

                    startService();
                    checkLocationSwitchState();
                } else {
                    // The user turned the switch off. The dialog cannot be dismissed by tapping
                    // outside, so one of its two buttons must decide.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage("هشدار\n \n با غیر فعال کردن وضعیت مکانی خود پذیرش نزدیکترین بارها برای شما غیرفعال میشود   \n  \n ")
                            .setPositiveButton("قطع سرویس", (di, which) -> {
                                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("isLocationOn", false);
                                editor.apply();
                                // The switch is already unchecked at this point, so this call does
                                // not change the state and does not fire the listener again.
                                switchView.setChecked(false);
                                // The stored false flag keeps later syncs from turning the switch
                                // back on until the user checks it again.
                                Intent intent = new Intent(getActivity(), LocationService.class);
                                getActivity().stopService(intent);
                            })
                            .setNegativeButton("بازگشت", (di, which) -> {
                                // Going back re-syncs the switch, which turns it back on when GPS,
                                // permission and the stored flag all still allow it.
                                checkLocationSwitchState();
                            })
                            .setCancelable(false)
                            .create();
                    dialog.show();
                    // The dialog's message and button views exist only after show(), so the font
                    // has to be set after the call above.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    Button button1 = dialog.findViewById(android.R.id.button1);
                    Button button2 = dialog.findViewById(android.R.id.button2);
                    textView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.iransans));
                    button1.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.iransans));
                    button2.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.iransans));
                }
            }
        });

        return view;

    }
    TextView versionTXT;

    /**
     * Decodes a Base64 string into a bitmap and puts it in the profile image before returning it.
     * Any exception, such as malformed Base64, returns null and leaves the image unchanged. Bytes
     * that are not an image make BitmapFactory return null, which then clears the image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte [] encodeByte=Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            profileImage.setImageBitmap(bitmap);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
    String appVersion = "";

    /**
     * Receives the result of the driver details request started in onCreateView.
     */
    ControllerCallback getDriverDetailsResponse = new ControllerCallback() {
        Controller controller = null;

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // Keeps the running controller passed in by onStart.
            this.controller = controller;
        }

        @Override
        public void onFinish(Controller finishedController, Response response) {
            super.onFinish(finishedController, response);
            // The user may have left the profile tab before the answer came.
            if (getActivity() == null)
                return;

            if (response.getApiResponse().wasSuccessful()) {
                // All parsing and view updates run on the UI thread, whichever thread delivers
                // onFinish.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String data = response.getApiResponse().getData().toString();
                        ProfileParser parser = new ProfileParser();
                        try {
                            // A JSONException prints the trace and returns, leaving every field
                            // and label as it was.
                            driverProfile = parser.parseResponse(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        driverName = driverProfile.getName();
                        driverNumber = driverProfile.getPhoneNumber();
                        driverCarName = driverProfile.getCarType();
                        driverCarType = driverProfile.getCargoType().toString();
                        nationalId = driverProfile.getNationalId();
                        vehicleNumber = driverProfile.getVehicleNumber();
                        driverPicUrl = "https://storage.driverapp.example/Drivers/Pics/"+ driverProfile.getImage();
                        point = driverProfile.getPoint();
                        transitComplete = driverProfile.getCompleteTransit();
                        // After a successful load this flag is always false, so the detail screen
                        // always receives false.
                        hasMultipleAccount=false;

                        shortCode = driverProfile.getShortId();
                        smartNumber = driverProfile.getSmartNumber();
                        year = driverProfile.getYear();
                        tankerType = driverProfile.getTankerType();
                        pipeLocation = driverProfile.getPipeLocation();
                        wheels = driverProfile.getWheels();
                        bankName = driverProfile.getBankName();
                        shabaNumber = driverProfile.getShabaNumber();
                        address = driverProfile.getAddress();
                        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The stored "fa" shows the counters in Persian digits. "en", any other
                        // value and the empty default all show Western digits.
                        String language = preferences.getString("myLanguage", "");
                        if (language.equals("fa")) {
                            txt_point.setText(StringManager.convertEnglishNumbersToPersian(String.valueOf(point)));
                            txt_complete.setText(StringManager.convertEnglishNumbersToPersian(String.valueOf(transitComplete)));
                        } else if (language.equals("en")) {
                            txt_point.setText(String.valueOf(point));
                            txt_complete.setText(String.valueOf(transitComplete));
                        } else {
                            txt_point.setText(String.valueOf(point));
                            txt_complete.setText(String.valueOf(transitComplete));

                        }

                        driverName_TV.setText(driverName);
                        // The short id is copied here as well as into shortCode above.
                        id = driverProfile.getShortId();
                        // A remote picture is loaded only when the image name is non-empty;
                        // otherwise the layout's picture stays. Picasso shows the register_user
                        // drawable while it loads.
                        if (!driverProfile.getImage().equals("")) {
                            Picasso.with(getContext()).load("https://www.storage.driverapp.example/Drivers/Pics/" + driverProfile.getImage()).placeholder(R.drawable.register_user).into(profileImage);
                        }
                    }
                });
            } else {
                handleResponseErrors(getActivity(), response.getApiResponse());
                // On failure all three labels show the same error string, posted to the main
                // looper so the views are touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        driverName_TV.setText(getString(R.string.ErrorGettingFromServer));
                        txt_point.setText(getString(R.string.ErrorGettingFromServer));
                        txt_complete.setText(getString(R.string.ErrorGettingFromServer));
                    }
                });
            }
        }
    };

    /**
     * Builds the controller and attaches the callback but does not start it; the caller must call
     * start, as onCreateView does.
     */
    public Controller getDriverDetails(Context context, ControllerCallback callbackListener) {
        Controller controller = new GetDriverDetails(context);
        controller.setCallbackListener(callbackListener);
        return controller;

    }

    SharedPreferences preferences;

    /**
     * Re-reads the flag and re-syncs the switch each time the fragment resumes. This also covers
     * coming back from the system settings or permission screens opened by
     * checkLocationPermission.
     */
    @Override
    public void onResume() {
        super.onResume();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isLocationOn = preferences.getBoolean("isLocationOn",true);

        checkLocationSwitchState();
    }

    /**
     * Opens the invite screen with the driver's phone number under the key "shortCode" and the
     * name under "userName". Before the details arrive, both are empty strings.
     */
    public void SendToFriends() {
        Intent intent = new Intent(getContext(), ProfileInviteActivity.class);
        intent.putExtra("shortCode", driverNumber);
        intent.putExtra("userName", driverName);
        startActivity(intent);
    }

    /**
     * The list holds a single entry at index 0, and -1 means no entry is pre-selected. Choosing an
     * entry saves the language through setLocale and recreates the activity.
     */
    public void showChangeLanguageDialog() {
        final String[] listItems = {"فارسی"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(getResources().getString(R.string.EnterYourLanguage));
        mBuilder.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    setLocale("fa"); //فارسی
                    getActivity().recreate();

                } else if (which == 1) {
                    setLocale("en"); //انگلیسی
                    getActivity().recreate();

                } else if (which == 2) {
                    setLocale("tr"); //ترکی
                    getActivity().recreate();

                } else if (which == 3) {
                    setLocale("ru"); //روسی
                    getActivity().recreate();

                }
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = mBuilder.create();
        //show alert dialog
        mDialog.show();
    }

    /**
     * Sets the JVM default locale, updates the base context's resource configuration, and stores
     * "myLanguage", which onFinish reads to choose the digit style. It then finishes MainActivity
     * through its static reference and starts it again with the same intent.
     */
    private void setLocale(String lan) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Locale locale = new Locale(lan);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("myLanguage", lan);
                editor.apply();
                MainActivity.staticThis.finish();
                MainActivity.staticThis.startActivity(MainActivity.staticThis.getIntent());
            }
        });
    }
    /**
     * Only a confirmed logout acts. It clears every key in the default preferences, including
     * "isLocationOn" and "myLanguage", then opens the login screen, finishes the activity and
     * stops the location service.
     */
    public void LogOut() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.LogOutConfirmation)
                .setPositiveButton(R.string.Yes, (dialog, which) -> {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    editor = preferences.edit();
                    editor.clear();
                    editor.apply();
                    LoginActivity.show(getActivity());
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), LocationService.class);
                    getActivity().stopService(intent);
                })
                .setNegativeButton(R.string.No, null)
                .create()
                .show();
    }

    Switch switchView;
    /**
     * Reloaded from preferences in onCreateView, onResume and checkLocationSwitchState before it
     * is used.
     */
    private boolean isLocationOn;
    /**
     * True only during the setChecked call in checkLocationSwitchState, so the switch listener can
     * ignore turn-offs that code makes.
     */
    private boolean syncingSwitch = false;

    /**
     * Request code 1 answers the fine location request and code 2 answers the background location
     * request; these are the codes used in requestFineLocation and requestBackgroundLocation. A
     * denial, or an empty result array, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // After fine location is granted, the check runs again so that on Android Q
                    // and above the background permission prompt follows.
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
     * Checks fine location, then background location on Q and above, asking for whatever is
     * missing. The service is started when fine location is already held. The GPS provider is
     * checked at the end, whatever the permission outcome.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    final void checkLocationPermission() {
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // Explains the need for background location. One button asks for it directly
                    // and the other opens this app's details page in the system settings.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.askForBackgroundPermission)
                            .setPositiveButton("متوجه شدم", (di, which) -> {
                                requestBackgroundLocation();
                            }).setNegativeButton("برو به تنظیمات", (di, which) -> {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivity(intent);

                                } catch (NullPointerException e) {
                                    Logger.logException(e);
                                }
                            }).create();
                    dialog.show();
                    TextView textView = dialog.findViewById(android.R.id.message);
                    Button button1 = dialog.findViewById(android.R.id.button1);
                    Button button2 = dialog.findViewById(android.R.id.button2);
                    textView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.iransans));
                    button1.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.iransans));
                    button2.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.iransans));
                    // The service starts right away with only fine location, while the background
                    // choice is still pending in the dialog.
                    startService();
                } else {
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        startService();
                    }
                }
            } else {
                // Before Android Q there is no separate background permission, so fine location is
                // enough to start the service.
                startService();
            }
        } else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same fine location request; the rationale result does not
            // change what is asked.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestFineLocation();

            } else {
                requestFineLocation();
            }
        }
        // Runs on every path through this method. When the GPS provider is off, the system
        // location settings screen is opened.
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Starts LocationService only when isLocationServiceRunning finds no running instance, so
     * repeated calls from the switch and permission paths do not send another start intent.
     */
    void startService() {
        if (!isLocationServiceRunning()) {
            Intent intent = new Intent(getActivity(), LocationService.class);
            getActivity().startService(intent);

        }

    }

    /**
     * The request code 2 must match the branch in onRequestPermissionsResult that starts the
     * service.
     */
    private void requestBackgroundLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
        }

    }

    /**
     * The request code 1 must match the branch in onRequestPermissionsResult that re-runs
     * checkLocationPermission.
     */
    private void requestFineLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

    }

    /**
     * Below Android M this method does nothing, and the switch keeps its current state. On Q and
     * above both fine and background permissions are required. For example, with GPS on, fine
     * location granted and background location denied, the switch is set to off.
     */
    final void checkLocationSwitchState() {
        boolean hasLocationPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasLocationPermission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else {
                hasLocationPermission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }
            boolean isGPSEnabled = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The default here is true, so a fresh install or a cleared preference file leaves the
            // stored flag on and lets GPS and permissions alone decide.
            isLocationOn = preferences.getBoolean("isLocationOn", true);

            // The switch is on only when all three hold: the GPS provider is enabled, location
            // permission is granted, and the stored isLocationOn flag is true. If this changes the
            // checked state, the listener set in onCreateView fires; it ignores a switch to off.
            syncingSwitch = true;
            switchView.setChecked(isGPSEnabled && hasLocationPermission && isLocationOn);
            syncingSwitch = false;

        }

    }

    /**
     * Looks for LocationService by class name in the ActivityManager's list of running services,
     * and returns false when the manager is unavailable. On newer Android versions this list
     * contains only the caller's own services, which still includes LocationService.
     */
    private boolean isLocationServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
