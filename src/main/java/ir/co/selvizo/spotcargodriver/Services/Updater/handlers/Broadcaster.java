/*
 * Publishes updater-service events to the rest of the app as broadcasts restricted to the app's
 * own package. Each method builds an Intent for one action, attaches one extra under a KEY_ name
 * and sends it through the application context. Receivers tell events apart by action string and
 * must read the extra type matching that action.
 */
package ir.co.selvizo.spotcargodriver.Services.Updater.handlers;

import android.content.Context;
import android.content.Intent;

import ir.taltelin.spotbaselib.Models.Travel;
import ir.taltelin.spotbaselib.Models.TravelLiveData;
import ir.taltelin.spotbaselib.Models.Vehicle;
import ir.co.selvizo.spotcargodriver.Application.ApplicationDelegate;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;

/**
 * Sends this service's state changes to the rest of the app as broadcasts kept to this package;
 * receivers match on the action strings and read the KEY_ extras below.
 */
public class Broadcaster {
    /**
     * Computed once when the class loads, so the application context must already exist before any
     * member of this class is first touched; for a package named p every action becomes
     * "p.ACTION_…".
     */
    private static final String ACTION_PREFIX = ApplicationDelegate.getContext().getPackageName() + ".";
    /**
     * The string value says ACTIVITY while the constant says STATUS, so receivers must register
     * with this constant rather than a hand-typed literal.
     */
    public static final String ACTION_VEHICLE_STATUS_CHANGED = ACTION_PREFIX + "ACTION_VEHICLE_ACTIVITY_CHANGED";
    public static final String ACTION_TRAVEL_LIVE_DATA = ACTION_PREFIX + "ACTION_TRAVEL_LIVE_DATA";
    public static final String ACTION_UPDATER_SERVICE_STATUS_CHANGED = ACTION_PREFIX + "ACTION_UPDATER_SERVICE_STATUS_CHANGED";
    public static final String ACTION_CURRENT_TRAVEL_CHANGED = ACTION_PREFIX + "ACTION_CURRENT_TRAVEL_CHANGED";
    public static final String ACTION_OFFERED_TRAVEL_EXPIRED = ACTION_PREFIX + "ACTION_OFFERED_TRAVEL_EXPIRED";

    /**
     * Shared by two actions carrying different enum types (Vehicle.Status and
     * UpdaterService.Status); a receiver must check the action before casting the extra.
     */
    public static final String KEY_status = "KEY_status";
    public static final String KEY_live_data = "KEY_live_data";
    public static final String KEY_travel_id = "KEY_travel_id";
    public static final String KEY_travel = "KEY_travel";

    public static void notifyVehicleStatus(Vehicle.Status status) {
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(ACTION_VEHICLE_STATUS_CHANGED);
        // Enums are Serializable, so the status travels as a serializable extra.
        intent.putExtra(KEY_status, status);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendTravelLiveData(TravelLiveData liveData) {
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(ACTION_TRAVEL_LIVE_DATA);
        // The extra holds whatever toJson returns, not the TravelLiveData object itself.
        intent.putExtra(KEY_live_data, liveData.toJson());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void notifyUpdaterServiceStatus(UpdaterService.Status status) {
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(ACTION_UPDATER_SERVICE_STATUS_CHANGED);
        intent.putExtra(KEY_status, status);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void notifyCurrentTravelChanged(Travel travel) {
        // A null travel sends nothing at all, so receivers never see an empty KEY_travel.
        if(travel == null) return;

        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(ACTION_CURRENT_TRAVEL_CHANGED);
        // Sent as a JSON string; receivers parse it back themselves.
        intent.putExtra(KEY_travel, travel.toJson().toString());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    public static void notifyOfferedTravelExpiration(int id) {
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(ACTION_OFFERED_TRAVEL_EXPIRED);
        intent.putExtra(KEY_travel_id, id);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
