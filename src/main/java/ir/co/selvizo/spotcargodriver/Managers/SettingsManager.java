/*
 * Persists the driver's vehicle, the current travel and the fare-estimation script as strings in
 * the default SharedPreferences, and reports whether background location tracking can run. Vehicle
 * and Travel are stored as JSON and read back through their fromJson helpers, which return null
 * when nothing valid is stored. Most methods fetch the preferences on each call. The
 * permission-flag methods use the static field filled at class load, which needs
 * ApplicationDelegate's context to exist the first time this class is used.
 */
package ir.co.selvizo.spotcargodriver.Managers;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.Models.Vehicle;
import ir.co.selvizo.spotcargodriver.Models.Travel;

import java.util.regex.Pattern;

public class SettingsManager extends ir.taltelin.spotbaselib.Managers.Tools.SettingsManager {

    //region ----------------------------------------------- Keys --------------------------------------------------
    private static final String CURRENT_TRAVEL = "CURRENT_TRAVEL";
    private static final String DRIVER_VEHICLE_INFO = "DRIVER_VEHICLE_INFO";
    private static final String TRAVEL_ESTIMATION_JS_CODE = "TRAVEL_ESTIMATION_JS_CODE";

    //endregion

    //region ----------------------------------------------- Attributes --------------------------------------------------

    private static Long WAITING_TIME_FOR_NEXT_UPDATE = 1000l;
    private static String DID_ASKED_FOR_LOCATION_PERMISSION = "DID_ASKED_FOR_LOCATION_PERMISSION";

    /**
     * Initialised when the class loads. IsBackgroundLocationTrackerEnabled assigns it again.
     */
    private static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());


    //endregion

    //region ----------------------------------------------- Static Methods -----------------------------------------------

    public static void setVehicleStatus(Vehicle.Status status, Location location) {
        // Does nothing when no vehicle is stored. Otherwise the changed vehicle is saved through
        // setDriverVehicle and its defaults.
        ir.co.selvizo.spotcargodriver.Models.Vehicle vehicle = getDriverVehicle();

        if (vehicle == null) {
            return;
        }
        vehicle.setStatus(status);
        // The app Vehicle's setLocation also recomputes its heading from the previously stored
        // location before saving.
        vehicle.setLocation(location);

        setDriverVehicle(vehicle);
    }


    /**
     * Before saving, a missing location becomes Location(0, null, 0, 0) and a missing status
     * becomes None. A null vehicle deletes the key. commit() writes synchronously.
     */
    public static void setDriverVehicle(Vehicle vehicle) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());

        if (vehicle != null) {

            if (vehicle.getLocation() == null) {
                Location location = new Location(0, null, 0, 0);
                vehicle.setLocation(location);
            }

            if (vehicle.getStatus() == null) {
                vehicle.setStatus(Vehicle.Status.None);
            }

            preferences.edit().putString(DRIVER_VEHICLE_INFO, vehicle.toJson().toString()).commit();
        } else {
            preferences.edit().remove(DRIVER_VEHICLE_INFO).commit();
        }
    }

    /**
     * Returns null when nothing is stored or the stored JSON has no positive id.
     */
    public static ir.co.selvizo.spotcargodriver.Models.Vehicle getDriverVehicle() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        return ir.co.selvizo.spotcargodriver.Models.Vehicle
                .fromJson(preferences.getString(DRIVER_VEHICLE_INFO, null));
    }

    public static void setCurrentTravel(Travel travel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        // putString with null removes the entry, so getCurrentTravel then returns null.
        preferences.edit().putString(CURRENT_TRAVEL, travel != null ? travel.toJson().toString() : null).commit();
    }

    public static Travel getCurrentTravel() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        return Travel.fromJson(preferences.getString(CURRENT_TRAVEL, null));
    }

    /**
     * Stores the raw script text that Travel.estimateCost reads. Null or blank text makes it fall
     * back to its built-in formula.
     */
    public static void setTravelFaresEstimationJsCode(String code) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        preferences.edit().putString(SettingsManager.TRAVEL_ESTIMATION_JS_CODE, code).commit();
    }

    public static String getTravelFaresEstimationJsCode() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        return preferences.getString(TRAVEL_ESTIMATION_JS_CODE, null);
    }

    /**
     * True only when the GPS provider is on, location permission is granted and the user
     * preference "isLocationOn" is true. Fine location is required, plus background location on
     * API 29 and later.
     */
    public static Boolean IsBackgroundLocationTrackerEnabled() {

        boolean isEnabled = false;

        LocationManager locationManager = (LocationManager) ApplicationDelegate.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        //getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);


        // whether the user has turned location on in the app
        preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
        // Defaults to true when the user never set it.
        boolean isLocationEnabledByUser = preferences.getBoolean("isLocationOn", true);


        // Below API 23 the method returns false whatever the GPS or preference state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasLocationPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasLocationPermission = ApplicationDelegate.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ApplicationDelegate.getContext().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else
                hasLocationPermission = ApplicationDelegate.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;


            isEnabled = isGPSEnabled && hasLocationPermission && isLocationEnabledByUser;
        }

        return isEnabled;
    }


    public static void setDidAskedForLocationPermission(boolean didAsk) {
        // apply() writes asynchronously, unlike the commit() calls above.
        preferences.edit().putBoolean(DID_ASKED_FOR_LOCATION_PERMISSION, didAsk).apply();
    }

    public static boolean didAskForLocationPermission() {
        return preferences.getBoolean(DID_ASKED_FOR_LOCATION_PERMISSION, false);
    }

    public static boolean validatePhoneNumber(String phoneNumber) {
        // Pattern.matches needs the whole string to match, so only 11 digits starting with 09
        // pass. For example "09123456789" is true, while "9123456789" and "091234567890" are
        // false.
        return Pattern.matches("^09\\d{9}", phoneNumber);
    }

//endregion


}
