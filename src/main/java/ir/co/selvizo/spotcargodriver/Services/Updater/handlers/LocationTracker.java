/*
 * Tracks the device position for the updater service and reports each fix to the server, to a
 * registered callback and as an app-wide accuracy broadcast. Location fixes and permission results
 * do not arrive through listener registration: start asks LocationManager to deliver fixes to
 * UpdaterService as ACTION_LOCATION_UPDATE intents, and the permission screen returns to
 * UpdaterService with ACTION_LOCATION_PERMISSION_REQUEST. Those intents come back in through
 * handleIntent, which does the work on a new thread and calls the LocationListener methods by
 * hand. A single shared instance keeps the enabled flag and the latest location between calls.
 */
package ir.co.selvizo.spotcargodriver.Services.Updater.handlers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import ir.taltelin.spotbaselib.Controllers.Vehicle.SetVehicleLocationController;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.co.selvizo.spotcargodriver.Activities.Permissioning.PermissioningActivity;
import ir.co.selvizo.spotcargodriver.Application.ApplicationDelegate;
import ir.co.selvizo.spotcargodriver.Consts.C;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;

/**
 * The LocationListener methods here are invoked directly by start and handleIntent rather than by
 * a registered listener.
 */
public class LocationTracker implements LocationListener {
    /**
     * Created lazily without synchronization; dispose resets it, so the next getInstance builds a
     * fresh tracker.
     */
    private static LocationTracker locationTracker = null;

    private CallbackListener callbackListener = null;
    private boolean isEnabled = false;
    private Location lastKnownLocation = null;
    private LocationManager mLocationManager = null;
    /**
     * Set true by start and cleared by the first onLocationChanged.
     */
    private boolean isFirstLocationReport = false;

    public static final String ACTION_LOCATION_PROVIDER_CHANGED = "android.location.PROVIDERS_CHANGED";
    public static final String ACTION_LOCATION_PERMISSION_REQUEST = "ACTION_LOCATION_PERMISSION_REQUEST";
    public static final String BROADCAST_LOCATION_PERMISSION_REQUEST = "BROADCAST_LOCATION_PERMISSION_REQUEST";
    public static final String ACTION_LOCATION_UPDATE = "ACTION_LOCATION_UPDATE";
    /**
     * The two pending intents use different request codes.
     */
    public static final int PERMISSION_PENDING_INTENT_REQUEST_CODE = 2772;
    public static final int UPDATE_PENDING_INTENT_REQUEST_CODE = 8752;
    public static final String IS_PERMISSION_GRANTED = "IS_PERMISSION_GRANTED";
    /**
     * Extra key for the fix accuracy in meters; -1 is sent when no fix accompanies the broadcast.
     */
    public static final String Location_Accuracy = "Location_Accuracy";



    private LocationTracker() {}

    public static LocationTracker getInstance() {
        if(locationTracker == null) {
            locationTracker = new LocationTracker();
        }

        return locationTracker;
    }

    /**
     * Clears the fields first; the following stop still works because getLocationManager fetches
     * the system service again. Any exception is printed, not rethrown.
     */
    public void dispose() {
        try {
            callbackListener = null;
            mLocationManager = null;
            locationTracker = null;
            if(isEnabled)
                stop();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With the same request code, action and FLAG_UPDATE_CURRENT, each call yields a matching
     * PendingIntent, so stop can build a new one and still remove the updates registered by start.
     */
    public static PendingIntent getLocationUpdateIntent() {
        Intent intent = new Intent(ApplicationDelegate.getContext(), UpdaterService.class);
        intent.setAction(ACTION_LOCATION_UPDATE);
        return PendingIntent.getService(ApplicationDelegate.getContext(), UPDATE_PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPermissionPendingIntent() {
        Intent intent = new Intent(ApplicationDelegate.getContext(), UpdaterService.class);
        intent.setAction(ACTION_LOCATION_PERMISSION_REQUEST);
        return PendingIntent.getService(ApplicationDelegate.getContext(), PERMISSION_PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true at once while already enabled. Returns false when fine-location permission is
     * missing; the user's answer later reaches handleIntent, which calls start again on grant.
     */
    public boolean start() {
        if(isEnabled)
            return true;

        isFirstLocationReport = true;

        Context context = ApplicationDelegate.getContext();
        // Runtime permission checks exist only from API 23; older versions rely on the manifest
        // grant.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                PermissioningActivity.show(context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },getPermissionPendingIntent());
                isEnabled = false;
                return false;
            }
        }

        // Tells listeners permission is granted before any fix exists, hence accuracy -1.
        sendBroadcast(true,-1);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setBearingRequired(true);
        // The system picks a provider matching fine accuracy with bearing, and every fix is sent
        // to UpdaterService instead of this listener.
        getLocationManager().requestLocationUpdates(C.Config.minLocationTrackingTime, C.Config.minLocationTrackingDistance, criteria, getLocationUpdateIntent());

        // Seeds the tracker with the cached GPS fix; onLocationChanged ignores null, so nothing is
        // reported when there is none.
        lastKnownLocation = getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        onLocationChanged(lastKnownLocation);

        // Pushes the current GPS state to the callback immediately instead of waiting for a
        // provider-change broadcast.
        if(getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER))
            onProviderEnabled(LocationManager.GPS_PROVIDER);
        else
            onProviderDisabled(LocationManager.GPS_PROVIDER);

        Logger.debugLog("LocationTracker", "Tracker Started");

        // Only set after every step succeeded; an exception above leaves the tracker disabled.
        isEnabled = true;
        return true;
    }

    public boolean stop() {
        isEnabled = false;
        getLocationManager().removeUpdates(getLocationUpdateIntent());
        Logger.debugLog("LocationTracker", "Tracker Stopped");

        return true;
    }

    private LocationManager getLocationManager() {
        if(mLocationManager == null) {
            mLocationManager = (LocationManager) ApplicationDelegate.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        return mLocationManager;
    }

    /**
     * Falls back in order: GPS cache, network cache, the field from the last report, then an empty
     * GPS Location whose latitude and longitude are 0. Without permission or a LocationManager it
     * returns that empty Location without touching the field.
     */
    public Location getLastKnownLocation() {
        Location location;
        LocationManager lm = getLocationManager();
        if(lm == null) {
            return new Location(LocationManager.GPS_PROVIDER);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = ApplicationDelegate.getContext();
            if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return new Location(LocationManager.GPS_PROVIDER);
            }
        }

        sendBroadcast(true,-1);

        location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if(location == null) {
            if(lastKnownLocation != null)
                location = lastKnownLocation;
            else
                location = new Location(LocationManager.GPS_PROVIDER);
        }

        // Whatever was chosen, even the empty Location, becomes the new cached value.
        lastKnownLocation = location;
        return location;

    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Returns true when the action is recognised and its work has been handed to a new thread; it
     * does not wait for that work to finish.
     */
    public boolean handleIntent(final Intent intent) {
        if(intent == null || intent.getAction() == null)
            return false;


        if(ACTION_LOCATION_UPDATE.equals(intent.getAction())) {
            new Thread(() -> {
                    // The fix sits under LocationManager.KEY_LOCATION_CHANGED in intents produced
                    // by the PendingIntent update request.
                    Location location = intent.getParcelableExtra( LocationManager.KEY_LOCATION_CHANGED);
                    if(location != null) {
                        onLocationChanged(location);
                    }
            }).start();

            return true;
        } else if(ACTION_LOCATION_PERMISSION_REQUEST.equals(intent.getAction())) {
            new Thread(() -> {

                // Granted only when the result map reports PERMISSION_GRANTED for fine location; a
                // refusal broadcasts permission false with accuracy -1.
                boolean isGranted = PermissioningActivity.getRequestResultMap(intent).get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if(isGranted) {
                    start();
                } else {
                    sendBroadcast(false,-1);
                }

            }).start();

            return true;
        } else if(ACTION_LOCATION_PROVIDER_CHANGED.equals(intent.getAction())) {
            // Provider changes are ignored while the tracker is stopped, and the intent counts as
            // not handled.
            if(!isEnabled)
                return false;

            new Thread(() -> {
                    LocationManager lm = (LocationManager) ApplicationDelegate.getContext().getSystemService(Context.LOCATION_SERVICE);
                    if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        onProviderEnabled(LocationManager.GPS_PROVIDER);
                    else
                        onProviderDisabled(LocationManager.GPS_PROVIDER);
            }).start();

            return true;
        }

        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location == null) return;
        sendBroadcast(true,location.getAccuracy());
        new SetVehicleLocationController(ir.taltelin.spotbaselib.Application.ApplicationDelegate.getContext(), new ir.taltelin.spotbaselib.Models.Location(location.getLatitude(), location.getLongitude())).start(null);

        lastKnownLocation = location;
        isFirstLocationReport = false;

        if(callbackListener != null)
            callbackListener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        if(callbackListener != null)
            callbackListener.onProviderAvailabilityChanged(CallbackListener.Provider.getProvider(provider), true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        if(callbackListener != null) {
            callbackListener.onProviderAvailabilityChanged(CallbackListener.Provider.getProvider(provider), false);
        }
    }

    public abstract static class CallbackListener {
        public void onStart() { }
        public void onStop() { }
        public abstract void onLocationChanged(Location location);
        public abstract void onProviderAvailabilityChanged(Provider provider, boolean isAvailable);

        public enum Provider {
            GPS,
            NETWORK;

            /**
             * Every name other than the GPS provider, for example "network", "passive" or "fused",
             * maps to NETWORK.
             */
            public static Provider getProvider(String provider) {
                if(LocationManager.GPS_PROVIDER.equals(provider))
                    return GPS;

                return NETWORK;
            }
        }


    }

    /**
     * Despite the action name, this runs on every fix as well as on permission changes, carrying
     * both the permission state and the accuracy.
     */
    private void sendBroadcast(boolean isPermissionGranted, float accuracy) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOCATION_PERMISSION_REQUEST);
        intent.putExtra(IS_PERMISSION_GRANTED, isPermissionGranted);
        intent.putExtra(Location_Accuracy, accuracy);
        ApplicationDelegate.getContext().sendBroadcast(intent);
    }
}
