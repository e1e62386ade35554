/*
 * A launch screen that applies the saved language, waits four seconds, and then routes by the
 * login state kept in the default shared preferences. Logged-in users go to ChoosePlateActivity
 * and everyone else goes to LoginActivity, after which the splash finishes. When a vehicleId is
 * stored, it also starts a GetDriverDetails request. That request's callback parses the profile
 * and caches the driver's name, phone, car type and cargo type in the same preferences. Those
 * preferences are the state shared with the other screens and with LocationService, which reads
 * the same isUserLoggedIn flag.
 */
package ir.co.selvizo.spotcargodriver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Controllers.Travel.GetDriverDetails;
import ir.taltelin.spotbaselib.Models.CityModel;
import ir.taltelin.spotbaselib.Models.IncomeModel;
import ir.taltelin.spotbaselib.Models.Profile;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.ChoosePlateActivity;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.LoginActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment.ProfileParser;
import ir.co.selvizo.spotcargodriver.Models.LogReasonModel;
import ir.spotbar.api.R;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

public class SplashActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    private Boolean isUserLoggedIn;
    private Boolean isUserRegistered;
    private TextView textView;
    private String data;
    private String reasonData;
    private String vehicleId;
    private Profile driverProfile = null;
    private IncomeModel incomeDriver = null;
    private LinkedList<CityModel> cities = null;
    private LinkedList<LogReasonModel> reasonList = null;
    private String[] array = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout is inflated with the chosen
        // language's resources.
        loadLocale();


        setContentView(R.layout.activity_splash);
        checkLocationPermission();
        // A Handler built with no looper binds to the current thread's looper, here the main
        // thread, so the routing below runs on the UI thread after 4000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                isUserLoggedIn = preferences.getBoolean("isUserLoggedIn", false);
                isUserRegistered = preferences.getBoolean("isUserRegistered", false);
                vehicleId = preferences.getString("vehicleId", "");

                if (isUserLoggedIn) {
                    // With a stored vehicle, the intent also carries comeFromFCM = false and a
                    // driver-details fetch is started; with an empty vehicleId,
                    // ChoosePlateActivity opens without that extra and no fetch is made.
                    if (!"".equals(vehicleId)) {
                        Intent intent = new Intent(SplashActivity.this, ChoosePlateActivity.class);
                        intent.putExtra("comeFromFCM", false);
                        startActivity(intent);

                        // The request is started before finish, so its callback may run after this
                        // activity has finished; it writes through the preferences rather than
                        // touching any view.
                        getDriverDetails(SplashActivity.this, getDriverDetailsResponse).start(null);

                    } else {
                        Intent intent = new Intent(SplashActivity.this, ChoosePlateActivity.class);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }

        }, 4000);
    }
    /**
     * Sets the layout direction of the current resource configuration to that of the Persian
     * locale, which is right-to-left, and pushes the change into the resources in place.
     */
    protected void makeRtl(){
        Configuration config = getResources().getConfiguration();

        config.setLayoutDirection(new Locale("fa"));

        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }
    /**
     * Callback for the GetDriverDetails controller; onStart keeps a reference to the running
     * controller in this object.
     */
    ControllerCallback getDriverDetailsResponse = new ControllerCallback() {

        Controller controller = null;


        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);

            this.controller = controller;
        }

        @Override
        public void onFinish(Controller controller, Response response) {
            super.onFinish(controller, response);
            // Only a successful API response is parsed; if parsing throws JSONException, the stack
            // trace is printed and nothing is written to preferences.
            if (response.getApiResponse().wasSuccessful()) {
                String data = response.getApiResponse().getData().toString();


                ProfileParser parser = new ProfileParser();

                try {
                    driverProfile = parser.parseResponse(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // These cached keys let other screens show the driver's details without another
                // request; apply writes them asynchronously.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit();

                editor.putString("driverName", driverProfile.getName());
                editor.putString("driverPhoneNumber", driverProfile.getPhoneNumber());
                editor.putString("driverCarType",driverProfile.getCarType());
                editor.putString("driverCargoType", driverProfile.getCargoType().toString());
                editor.apply();
            } else {
                // Unsuccessful responses are passed to handleResponseErrors with the application
                // context instead of the activity.
                handleResponseErrors(getApplicationContext(), response.getApiResponse());
            }
        }
    };

    /**
     * Returns a configured but not yet started controller; the caller must call start for the
     * request to run.
     */
    public Controller getDriverDetails(Context context, ControllerCallback callbackListener) {

        Controller controller = new GetDriverDetails(context);
        controller.setCallbackListener(callbackListener);
        return controller;
    }
    private void checkLocationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    /**
     * Maps a Google Play services ConnectionResult code to its name, logs that name and the CPU
     * ABI, and returns true only for SUCCESS. A code not listed leaves the name empty and returns
     * false; for example, SERVICE_MISSING logs "SERVICE_MISSING" and returns false.
     */
    private Boolean checkPlayService(int resultCode) {
        String log = "";

        switch (resultCode) {
            case ConnectionResult.API_UNAVAILABLE:
                log="API_UNAVAILABLE";
                break;
            case ConnectionResult.NETWORK_ERROR:
                log="NETWORK_ERROR";
                break;
            case ConnectionResult.RESTRICTED_PROFILE:
                log="RESTRICTED_PROFILE";
                break;
            case ConnectionResult.SERVICE_INVALID:
                log="SERVICE_INVALID";
                break;
            case ConnectionResult.SERVICE_MISSING:
                log="SERVICE_MISSING";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                log="SERVICE_VERSION_UPDATE_REQUIRED";
                break;
            case  ConnectionResult.SIGN_IN_REQUIRED:
                log="SIGN_IN_REQUIRED";
                break;
            case ConnectionResult.SUCCESS:
                log="SUCCESS";
                break;
        }

        Log.i("googleService :",log);
        Log.i("TAG", "cpuModel: " + Build.CPU_ABI);

        return log.equals("SUCCESS");

    }

    private void loadLocale() {

        preferences= PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        // The language defaults to "fa" when no choice has been saved.
        String language=preferences.getString("myLanguage","fa");
        setLocale(language);

    }

    private void setLocale(final String language ) {
        // runOnUiThread runs the action immediately when already on the UI thread, as it is when
        // called from onCreate, so the locale is in place before the layout is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Locale locale = new Locale(language);
                // setDefault is a static method, so this changes the JVM-wide default locale, not
                // just this instance.
                locale.setDefault(locale);
                Configuration config = new Configuration();
                // A fresh Configuration is used, so only the locale is set on it before it is
                // applied to the base context's resources.
                config.locale = locale;

                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                SharedPreferences.Editor editor= preferences.edit();
                // The language is written back, so the "fa" default is persisted on first launch.
                editor.putString("myLanguage",language);
                editor.apply();


            }
        });



    }
}
