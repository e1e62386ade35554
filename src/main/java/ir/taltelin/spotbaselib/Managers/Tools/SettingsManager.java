/*
 * Holds app settings as static accessors over the default SharedPreferences, most of them reached
 * through ApplicationDelegate.getContext(), so that context must be available before they are
 * called. Setters write with commit, which writes synchronously, and getters return null or false
 * when a key is absent. fetchData pulls Firebase Remote Config values and copies chosen keys into
 * the same preferences, where getIpgAddress and getTravelShare look first before falling back to
 * Remote Config. Encoded polygon data is stored as one string and decoded into a static list that
 * isPositionInRange tests positions against.
 */
package ir.taltelin.spotbaselib.Managers.Tools;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.maps.android.PolyUtil;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.Models.User;
import ir.taltelin.spotbaselib.R;
import ir.taltelin.spotbaselib.Utils.IPG_addressMaker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingsManager {

    /**
     * The decoded polygons, filled lazily by isPositionInRange. setEncodedPolygonData clears this
     * list, so new polygon data is decoded on the next check.
     */
    private static List<List<LatLng>> decodedPolygons = new ArrayList<>();

    private static final String CURRENT_USER = "currentUser";
    private static final String CURRENT_TOKEN = "currentToken";
    private static final String IS_GCM_TOKEN_SENT_TO_SERVER = "IS_GCM_TOKEN_SENT_TO_SERVER";
    private static final String GCM_TOKEN = "GCM_TOKEN";
    private static final String DRIVER_USER_NAME = "DRIVER_USER_NAME";
    private static final String DRIVER_PASSWORD = "DRIVER_PASSWORD";
    private static final String DEVICE_ID = "deviceID";
    private static final String DEVICE_Password = "devicePassword";
    private static final String Vehicle_Id = "vehicleId";
    private static final String LAST_REGIONS_SYNC_TIME = "LAST_REGIONS_SYNC_TIME";
    private static final String LAST_ADDRESSES_SYNC_TIME = "LAST_ADDRESSES_SYNC_TIME";
    private static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String Debug_resourceServer = "Debug_resourceServer";
    private static final String Debug_oauthServer = "Debug_oauthServer";
    private static final String Debug_accessServer = "Debug_accessServer";

    private static final String SERVER_IS_242 = "server_is_242 ";
    /**
     * Takes its Context from the caller, unlike the matching getter; a null Boolean throws
     * NullPointerException when unboxed for putBoolean.
     */
    public static void setAddressServer(Boolean isAddressServer, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SERVER_IS_242, isAddressServer).commit();
    }
    public static boolean getAddressServer() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getBoolean(SERVER_IS_242, false);
    }
    public static void setDebug_accessServer(String serverAddress) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putString(SettingsManager.Debug_accessServer, serverAddress).commit();
    }

    /**
     * Returns 0 when the package lookup fails, because the exception is caught and only printed.
     */
    public static int getCurrentAppVersionCode(Context context) {
        int currentVersionCode = 0;
        try {
            currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return currentVersionCode;
    }

    public static void setCurrentToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putString(SettingsManager.CURRENT_TOKEN, token).commit();
    }

    public static String getCurrentToken() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getString(SettingsManager.CURRENT_TOKEN, null);
    }

    public static void setCurrentUser(User currentUser) {
        // A null user stores a null string, which SharedPreferences treats as removing the key, so
        // getCurrentUser then passes null to User.fromJson.
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putString(SettingsManager.CURRENT_USER, currentUser != null ? currentUser.toJson().toString() : null).commit();
    }

    public static User getCurrentUser() {
        return User.fromJson(PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getString(SettingsManager.CURRENT_USER, null));
    }

    public static void setGcmToken(String gcmToken) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putString(SettingsManager.GCM_TOKEN, gcmToken).commit();
    }

    public static String getDeviceId() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getString(SettingsManager.DEVICE_ID, null);
    }
    public static String getDevicePassword() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getString(SettingsManager.DEVICE_Password, null);
    }
    public static String getVehicleId() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getString(SettingsManager.Vehicle_Id, null);
    }

    public static String getGcmToken() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getString(SettingsManager.GCM_TOKEN, null);
    }

    public static void setIsGcmTokenSentToServer(boolean isGcmTokenSentToServer) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putBoolean(SettingsManager.IS_GCM_TOKEN_SENT_TO_SERVER, isGcmTokenSentToServer).commit();
    }

    public static boolean isGcmTokenSentToServer() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getBoolean(SettingsManager.IS_GCM_TOKEN_SENT_TO_SERVER, false);
    }


    public static void setLastRegionsSyncTime(Date date) {
        // Stored as epoch milliseconds; a null date throws NullPointerException.
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putLong(SettingsManager.LAST_REGIONS_SYNC_TIME, date.getTime()).commit();
    }


    public static void setRefreshToken(String refreshToken) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putString(SettingsManager.REFRESH_TOKEN, refreshToken).commit();
    }


    public static void setDebug_resourceServer(String serverAddress) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putString(SettingsManager.Debug_resourceServer, serverAddress).commit();
    }
    public static String getDebug_resourceServer() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).getString(SettingsManager.Debug_resourceServer, null);
    }
    public static void setDebug_oauthServer(String serverAddress) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().putString(SettingsManager.Debug_oauthServer, serverAddress).commit();
    }


    /**
     * A value copied by fetchData wins; before any successful fetch the key is absent locally and
     * the Remote Config value is used. The fallback argument is evaluated on every call, even when
     * the preference exists.
     */
    public static String getIpgAddress(IPG_addressMaker.IPG_addressType addressType) {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString(addressType.key, FirebaseRemoteConfig.getInstance().getString(addressType.key));
    }

    /**
     * Same lookup order as getIpgAddress, under the fixed key Travel_share_url.
     */
    public static String getTravelShare() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString("Travel_share_url", FirebaseRemoteConfig.getInstance().getString("Travel_share_url"));
    }

    private static final String POLYGON_DATA = "Polygon_Data";

    public static void fetchData() {
        try {
            final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false).build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
            // Developer mode is switched off just above, so this always yields 300 seconds, the
            // time Remote Config may reuse previously fetched values before fetching again.
            long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 300;
            // The listener runs after the fetch completes, so fetchData returns before anything is
            // saved; a failed fetch only logs and leaves previously copied values in place.
            mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.i("Fetch", "Fetch Succeed");
                    // Activation must come before the getString calls below, otherwise they would
                    // read the previously active values.
                    mFirebaseRemoteConfig.activateFetched();
                    // Copies each key under the same name it has in Remote Config; apply writes
                    // asynchronously, unlike the commit used elsewhere in this class.
                    PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit()
                            .putString("Travel_share_url", mFirebaseRemoteConfig.getString("Travel_share_url"))
                            .putString(IPG_addressMaker.IPG_addressType.TravelFares.key, mFirebaseRemoteConfig.getString(IPG_addressMaker.IPG_addressType.TravelFares.key))
                            .putString(IPG_addressMaker.IPG_addressType.Credit.key, mFirebaseRemoteConfig.getString(IPG_addressMaker.IPG_addressType.Credit.key))
                            .putString("call_number", mFirebaseRemoteConfig.getString("call_number"))
                            .putString("call_transfer", mFirebaseRemoteConfig.getString("call_transfer"))
                            .putString("Number_Can_Try_For_Address_Name", mFirebaseRemoteConfig.getString("Number_Can_Try_For_Address_Name"))
                            .putString("Time_Can_Try_For_Address_Name", mFirebaseRemoteConfig.getString("Time_Can_Try_For_Address_Name"))
                            .putString("LOG_SRV_CONF", mFirebaseRemoteConfig.getString("LOG_SRV_CONF"))
                            .putString("Location_Accuracy_InTransit", mFirebaseRemoteConfig.getString("Location_Accuracy_InTransit"))
                            .putString("Location_Accuracy_InIdle", mFirebaseRemoteConfig.getString("Location_Accuracy_InIdle"))
                            .putString("Minimum_Distance_Of_Position_Sending", mFirebaseRemoteConfig.getString("Minimum_Distance_Of_Position_Sending"))
                            .putString("Minimum_Time_Of_Position_Sending", mFirebaseRemoteConfig.getString("Minimum_Time_Of_Position_Sending"))
                            .putString("TIME_SEND_LOG", mFirebaseRemoteConfig.getString("TIME_SEND_LOG"))
                            .putString("Befrest_API_KEY", mFirebaseRemoteConfig.getString("Befrest_API_KEY"))
                            .putString("Befrest_SHARED_KEY", mFirebaseRemoteConfig.getString("Befrest_SHARED_KEY"))
                            .putString("Befrest_UID", mFirebaseRemoteConfig.getString("Befrest_UID"))
                            .apply();
                } else Log.i("Fetch", "Fetch Failed");
            });
        } catch (Exception exception) {
            // Only exceptions thrown while setting up the fetch land here; anything thrown later
            // inside the listener is outside this try.
            Logger.logException(exception);
        }
    }

    public static void setEncodedPolygonData(String polygonData) {
        // Emptying the list makes the next isPositionInRange call decode the newly stored data.
        decodedPolygons = new ArrayList<>();
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit()
                .putString(POLYGON_DATA, polygonData).commit();
    }

    public static String getEncodedPolygonData() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString(POLYGON_DATA, null);
    }

    /**
     * Returns false for a null position or one whose latitude or longitude is zero or below, true
     * when no polygons are available, and otherwise true only if the point lies inside at least
     * one polygon.
     */
    public static boolean isPositionInRange(Location position) {
        if (position != null && position.getLatitude() > 0 && position.getLongitude() > 0) {
            // Decodes only while the list is empty, so stored data that yields no polygons is read
            // and split again on every call.
            if (decodedPolygons == null || decodedPolygons.size() < 1) {
                final String polygonData = getEncodedPolygonData();
                // An absent or empty value skips decoding, leaving the list empty so the check
                // below returns true.
                if (polygonData != null && !polygonData.equals("")) {
                    try {
                        // stored polygons are separated by ";;;"
                        final String[] polygons = polygonData.split(";;;");
                        // If decoding throws part-way, the polygons already added stay in the cache
                        // and are used from then on.
                        decodedPolygons = new ArrayList<>();

                        for (int i = 0; i < polygons.length; i++) {
                            // Drops empty pieces, e.g. "A;;;;;;B;;;" splits into "A", "", "B",
                            // since split discards trailing empties but keeps the middle one.
                            if (polygons[i] != null && !polygons[i].isEmpty() && !polygons[i].equals("")) {
                                decodedPolygons.add(PolyUtil.decode(polygons[i]));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A position is in range when it lies inside any of the polygons, with geodesic edges.
            if (decodedPolygons == null || decodedPolygons.size() <= 0)
                return true;
            // The first polygon that contains the point ends the method; if none does, the loop
            // falls through to the final false.
            for (List<LatLng> polygon : decodedPolygons)
                if (PolyUtil.containsLocation(new LatLng(position.getLatitude(), position.getLongitude()), polygon, true))
                    return true;
        }
        return false;
    }
}
