/*
 * Adds app-level values to the base settings class, stored in the default SharedPreferences:
 * whether location permission was asked, the current travel as JSON, and two attempt limiters.
 * canEstimate and canGetAddressName each allow a limited number of calls within a time window.
 * Their limits are read once at class load, and each keeps its own stored counter and timestamp.
 */
package ir.co.selvizo.spotcargodriver.Utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ir.taltelin.spotbaselib.Models.Travel;
import ir.co.selvizo.spotcargodriver.Application.ApplicationDelegate;

public class SettingsManager extends ir.taltelin.spotbaselib.Managers.Tools.SettingsManager {
    public static void setDidAskedForLocationPermission(boolean didAsk) {
        preferences.edit().putBoolean(DID_ASKED_FOR_LOCATION_PERMISSION, didAsk).apply();
    }

    /**
     * Static fields initialize in textual order, so this field must stay above the limit fields
     * that read from it.
     */
    static private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());

    public static boolean didAskForLocationPermission() {
        return preferences.getBoolean(DID_ASKED_FOR_LOCATION_PERMISSION, false);
    }

    public static Travel getCurrentTravel() {
        String s = preferences.getString(CURRENT_TRAVEL, null);
        return (s != null) ? Travel.fromJson(s) : null;
    }

    public static void setCurrentTravel(Travel travel) {
        // A null travel writes a null string, which SharedPreferences treats as removing the key,
        // so getCurrentTravel then returns null.
        String s = travel != null ? travel.toJson().toString() : null;
        preferences.edit().putString(CURRENT_TRAVEL, s).apply();

    }

    private static String CURRENT_TRAVEL = "CURRENT_TRAVEL";

    private static String DID_ASKED_FOR_LOCATION_PERMISSION = "DID_ASKED_FOR_LOCATION_PERMISSION";

    /**
     * Parsed once at class load with a default of "0"; a stored value that is not an integer makes
     * parseInt throw during class initialization. The time limit is compared with a difference of
     * currentTimeMillis values, so it is in milliseconds.
     */
    private static int numberCanTryForEstimate = Integer.parseInt(preferences.getString("Number_Can_Try_For_Estimate", "0"));
    private static int timeCanTryForEstimate = Integer.parseInt(preferences.getString("Time_Can_Try_For_Estimate", "0"));
    static private String TIME_GET_ESTIMATE = "TIME_GET_ESTIMATE";
    static private String TRY_GET_ESTIMATE = "TRY_GET_ESTIMATE";
    public static boolean canEstimate() {
        Log.i("estimator ", " numberCanTryForEstimate = " + numberCanTryForEstimate + " timeCanTryForEstimate = " + timeCanTryForEstimate);
        long timeEstimate = preferences.getLong(TIME_GET_ESTIMATE, 0);
        int tryEstimate = preferences.getInt(TRY_GET_ESTIMATE, 0);
        long currentTime = System.currentTimeMillis();
        long timeInBetween = (currentTime - timeEstimate);
        // A denied call changes nothing. With a limit of 3 and a window of 60000, a call after a
        // long gap resets the count to 0; three more calls within 60 s of each other raise it to
        // 3, and the next one is refused. Each allowed call moves the timestamp, so the window
        // runs from the latest allowed call.
        if (timeInBetween <= timeCanTryForEstimate && tryEstimate >= numberCanTryForEstimate) {
            return false;
        } else if (timeInBetween > timeCanTryForEstimate) {
            preferences.edit().putInt(TRY_GET_ESTIMATE, 0).putLong(TIME_GET_ESTIMATE, currentTime).apply();
            return true;
        } else {
            preferences.edit().putInt(TRY_GET_ESTIMATE, ++tryEstimate).putLong(TIME_GET_ESTIMATE, currentTime).apply();
            return true;
        }

    }

    private static int numberCanTryForAddressName = Integer.parseInt(preferences.getString("Number_Can_Try_For_Address_Name", "0"));
    private static int timeCanTryForAddressName = Integer.parseInt(preferences.getString("Time_Can_Try_For_Address_Name", "0"));
    static private String TIME_GET_ADDRESS_NAME = "TIME_GET_ADDRESS_NAME";
    static private String TRY_GET_ADDRESS_NAME = "TRY_GET_ADDRESS_NAME";


    /**
     * Same limiter as canEstimate, with its own limits, counter and timestamp.
     */
    public static boolean canGetAddressName() {
        long timeAddressName = preferences.getLong(TIME_GET_ADDRESS_NAME, 0);
        int tryAddressName = preferences.getInt(TRY_GET_ADDRESS_NAME, 0);
        long currentTime = System.currentTimeMillis();
        long timeInBetween = (currentTime - timeAddressName);
        if (timeInBetween <= timeCanTryForAddressName && tryAddressName >= numberCanTryForAddressName) {
            return false;
        } else if (timeInBetween > timeCanTryForAddressName) {
            preferences.edit().putInt(TRY_GET_ADDRESS_NAME, 0).putLong(TIME_GET_ADDRESS_NAME, currentTime).apply();
            return true;
        } else {
            preferences.edit().putInt(TRY_GET_ADDRESS_NAME, ++tryAddressName).putLong(TIME_GET_ADDRESS_NAME, currentTime).apply();
            return true;
        }

    }


    public enum IPG_addressType {
        TravelFares("IPG_travel_fares"),
        Credit("IPG_credit");

        public String key = "";

        IPG_addressType(String key) {
            this.key = key;
        }
    }
}
