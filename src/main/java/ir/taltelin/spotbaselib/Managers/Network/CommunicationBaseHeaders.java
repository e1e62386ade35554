/*
 * Supplies the default request headers: JSON Accept and Content-Type plus device identity values
 * read from SettingsManager.
 */
package ir.taltelin.spotbaselib.Managers.Network;

import android.content.Context;
import android.content.pm.PackageManager;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.cyvitor.netup.base.Pair;

import java.util.ArrayList;

public class CommunicationBaseHeaders {

    /**
     * Builds a new list on each call, so ApiRequest can append its Authorization header in place
     * without touching another request's headers; the token itself is not added here.
     */
    public static ArrayList<Pair<String, String>> getBaseHeaders() {
        String devicePassword = SettingsManager.getDevicePassword();
        String deviceId = SettingsManager.getDeviceId();
        String vehicleId = SettingsManager.getVehicleId();
        ArrayList<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<String, String>("Accept", "application/json"));
        headers.add(new Pair<String, String>("Content-Type","application/json"));
        headers.add(new Pair<String, String>("DeviceVersion", "YOUR_DEVICE_VERSION_ID"));
        headers.add(new Pair<String, String>("DeviceID", deviceId));
        headers.add(new Pair<String, String>("DevicePassword", devicePassword));
        headers.add(new Pair<String, String>("VehicleID", vehicleId));
        return headers;
    }

    private static String getAuthToken() {
        return SettingsManager.getCurrentToken();
    }

    /**
     * Returns 0 when the package info lookup throws NameNotFoundException.
     */
    private static int getApplicationVersionCode() {
        int versionCode = 0;
        try {
            Context context = ApplicationDelegate.getContext();
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
