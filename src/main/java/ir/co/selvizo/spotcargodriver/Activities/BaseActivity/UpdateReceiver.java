/*
 * Turns updater-service broadcasts, connectivity changes and location provider changes into calls
 * on the hooks of the owning BaseActivity. Each recognised action is handled on the UI thread
 * through runOnUiThread. Data comes from the intent's extras, or for travel and vehicle changes
 * from SettingsManager instead of the intent. Unrecognised actions are only logged.
 */
package ir.co.selvizo.spotcargodriver.Activities.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.TravelLiveData;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.co.selvizo.spotcargodriver.Models.Travel;
import ir.co.selvizo.spotcargodriver.Models.Vehicle;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.Broadcaster;

class UpdateReceiver extends BroadcastReceiver {

    /**
     * The activity that created this receiver; each BaseActivity creates its own instance.
     */
    final BaseActivity activity;

    UpdateReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("BroadCast", "Action: " + intent.getAction());
        if (Broadcaster.ACTION_UPDATER_SERVICE_STATUS_CHANGED.equals(intent.getAction())) {
            activity.runOnUiThread(() -> {
                // A missing extra gives null, which onUpdaterServiceStatusChanged ignores.
                UpdaterService.Status status = (UpdaterService.Status) intent.getSerializableExtra("KEY_status");
                activity.onUpdaterServiceStatusChanged(status);
            });
        } else if (Broadcaster.ACTION_CURRENT_TRAVEL_CHANGED.equals(intent.getAction())) {
            activity.runOnUiThread(() -> {
                // The intent carries no travel; the current travel is read from SettingsManager
                // when the lambda runs on the UI thread.
                Travel currentTravel = SettingsManager.getCurrentTravel();
                activity.onTravelDataUpdated(currentTravel);
            });
        } else if (Broadcaster.ACTION_VEHICLE_STATUS_CHANGED.equals(intent.getAction())) {
            activity.runOnUiThread(() -> {
                Vehicle driverVehicle = SettingsManager.getDriverVehicle();
                if (driverVehicle != null) {
                    activity.onVehicleDataUpdated(driverVehicle);
                }
            });
        } else if (Broadcaster.ACTION_TRAVEL_LIVE_DATA.equals(intent.getAction())) {
            activity.runOnUiThread(() -> {
                String stringPayload = intent.getStringExtra("KEY_live_data");
                // When fromJson returns null, the payload is dropped and the hook is not called.
                TravelLiveData payload = TravelLiveData.fromJson(stringPayload);
                if (payload != null) {
                    activity.onTravelLiveDataReceived(payload);
                }
            });
        } else if ("ACTION_CONNECTION_CHANGED".equals(intent.getAction())) {
            // Connectivity and provider changes both rerun the full banner check, which reads the
            // current state rather than the broadcast's contents.
            activity.runOnUiThread(() -> activity.checkAndPromptDeviceAvailabilities());
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            activity.runOnUiThread(() -> activity.checkAndPromptDeviceAvailabilities());
        } else if (Broadcaster.ACTION_OFFERED_TRAVEL_EXPIRED.equals(intent.getAction())) {
            activity.runOnUiThread(() -> {
                // Defaults to 0 when the extra is absent, so the hook then receives 0.
                int travelId = intent.getIntExtra("KEY_travel_id", 0);
                activity.onTravelOfferExpired(travelId);
            });
        }

    }
}
