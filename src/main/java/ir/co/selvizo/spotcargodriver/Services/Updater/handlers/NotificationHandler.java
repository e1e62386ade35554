/*
 * Keeps the custom RemoteViews of the updater notification, updating its internet and GPS
 * indicators, status line and last-update text as the service reports changes. It also runs a
 * repeating travel-start reminder: an AlarmManager alarm targets UpdaterService with
 * ACTION_REMIND_DRIVER_TO_START_TRAVEL, handleIntent turns that into a sound, and each firing
 * schedules the next while the current travel waits for the vehicle. A CallbackListener must be
 * set before vehicle status is shown, because it supplies the last publish time. stopForeground
 * and dispose tear down the foreground notification and the shared instance.
 */
package ir.co.selvizo.spotcargodriver.Services.Updater.handlers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.Travel;
import ir.taltelin.spotbaselib.Models.Vehicle;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;
import ir.spotbar.api.R;

import java.util.Timer;

/**
 * Single shared handler bound to the first UpdaterService passed in; later getInstance arguments
 * are ignored until dispose clears it.
 */
public class NotificationHandler {
    private static NotificationHandler notificationHandler = null;

    private boolean isInternetConnected = false;
    private boolean isLocationProviderEnabled = false;
    private boolean isForeground = false;
    private boolean isNotificationVisible = false;

    private long lastWarningNotificationTime = 0;
    private CallbackListener callbackListener = null;
    /**
     * Changed in place by the on* methods; null after dispose.
     */
    RemoteViews remoteViews = null;
    UpdaterService  updaterService = null ;
    NotificationManager notificationManager = null ;
    Timer lastUpdateTimer = null;

    public static final int AUTH_NOTIFICATION_ID = 2834;
    /**
     * Same id cancelled by stopForeground.
     */
    private final int foregroundId = 748475;


    public static NotificationHandler getInstance(UpdaterService updaterService) {
        if(notificationHandler == null)
            notificationHandler =  new NotificationHandler(updaterService);

        return notificationHandler;
    }

    private NotificationHandler(UpdaterService updaterService) {
        this.updaterService = updaterService;
        // Both system services come from the bound service, so a null service here throws.
        this.notificationManager = (NotificationManager) updaterService.getSystemService(Context.NOTIFICATION_SERVICE);
        this.remoteViews = new RemoteViews(updaterService.getPackageName(), R.layout.view_updater_notification);

    }

    /**
     * stopForeground runs first because it still needs updaterService; clearing it earlier would
     * make that call fail (logged and swallowed).
     */
    public void dispose() {
        stopForeground();
        callbackListener = null;
        remoteViews = null;
        updaterService = null;
        notificationManager = null;
        notificationHandler = null;
    }




    /**
     * Only the reminder alarm action is handled; everything else returns false so the caller can
     * try other handlers.
     */
    public boolean handleIntent(Intent intent) {
        if(intent == null || intent.getAction() == null)
            return false;

        if(ACTION_REMIND_DRIVER_TO_START_TRAVEL.equals(intent.getAction())) {
            remindDriverToStartTravel();
            return true;
        }

        return false;
    }

    public void cancelAll() {
        // Checking the static instance too makes this a no-op after dispose.
        if(notificationHandler == null || notificationManager == null) {
            return;
        }
        notificationManager.cancelAll();
    }

    public void onConnectionStatusChanged(boolean isConnected) {
        isInternetConnected = isConnected;

        // Connected shows the full Wi-Fi icon tinted blue grey; disconnected shows the Wi-Fi-off
        // icon tinted red. Both branches skip work once remoteViews is null.
        if (isConnected && remoteViews != null) {
            remoteViews.setImageViewResource(R.id.img_internetAvailabilityIndicator, R.drawable.ic_signal_wifi_4_bar_white_24dp);
            remoteViews.setInt(R.id.img_internetAvailabilityIndicator, "setColorFilter", ContextCompat.getColor(updaterService, R.color.blue_grey_dark));

        } else if (remoteViews != null) {
            remoteViews.setImageViewResource(R.id.img_internetAvailabilityIndicator, R.drawable.ic_signal_wifi_off_white_24dp);
            remoteViews.setInt(R.id.img_internetAvailabilityIndicator, "setColorFilter", ContextCompat.getColor(updaterService, R.color.red));
        }

    }

    public void onLocationProviderChanged(boolean isLocationEnabled) {
        isLocationProviderEnabled = isLocationEnabled;
        // Unlike the connection handler, this dereferences remoteViews directly, so it must only
        // be called between construction and dispose.
        remoteViews.setImageViewResource(R.id.img_gpsAvailabilityIndicator, isLocationEnabled ? R.drawable.ic_gps_fixed_white_24dp : R.drawable.ic_gps_off_white_24dp);
        remoteViews.setInt(R.id.img_gpsAvailabilityIndicator, "setColorFilter", ContextCompat.getColor(updaterService, isLocationEnabled ? R.color.blue_grey_dark : R.color.red));

    }

    /**
     * 60 × 1000 + 6000 = 66000 ms, so reminders fire every 66 seconds.
     */
    private final long travelStartReminderInterval = 60*1000l + 6000l;
    public final String ACTION_REMIND_DRIVER_TO_START_TRAVEL = "ACTION_REMIND_DRIVER_TO_START_TRAVEL";
    private void setTravelStartReminderEnabled(boolean enabled) {
        Logger.debugLog("US_reminder", "Set enabled: "+ enabled);
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(updaterService, UpdaterService.class);
        intent.setAction(ACTION_REMIND_DRIVER_TO_START_TRAVEL);
        // Request code 100 and an identical intent each time mean set replaces any pending
        // reminder and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(enabled) {
            // One-shot wake-up alarm; repetition comes only from remindDriverToStartTravel
            // scheduling the next one.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + travelStartReminderInterval, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    private void remindDriverToStartTravel() {
        Travel currentTravel = SettingsManager.getCurrentTravel();
        // Reschedules before playing, so a travel still WaitingForVehicle keeps the cycle going,
        // while no current travel or any other state cancels it.
        setTravelStartReminderEnabled(currentTravel != null && currentTravel.getState() == Travel.State.WaitingForVehicle);

        try {
            Context context = ApplicationDelegate.getContext();
            // Points at the raw resource travel_start_reminder; a missing sound or a null Ringtone
            // ends in the catch block, and the alarm is already handled.
            String path = "android.resource://" + context.getPackageName() + "/raw/travel_start_reminder";

            Uri soundUri = Uri.parse(path);
            Ringtone ring = RingtoneManager.getRingtone(context, soundUri);
            ring.play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
    }


    /**
     * A travel in progress shows InTransit; otherwise the stored vehicle status is shown if a
     * vehicle exists. The reminder is switched on for WaitingForVehicle and cancelled for every
     * other state.
     */
    public void onTravelStateChanged(Travel baseTravel) {
        if(baseTravel == null)
            return;

        ir.co.selvizo.spotcargodriver.Models.Travel travel = ir.co.selvizo.spotcargodriver.Models.Travel.fromBaseModel(baseTravel);
        if(travel.isInProgress()) {
            onVehicleStatusUpdated(Vehicle.Status.InTransit);

        } else {
            Logger.debugLog("TCE", "Travel info notified to NotificationHandler.");
            ir.co.selvizo.spotcargodriver.Models.Vehicle myVehicle = SettingsManager.getDriverVehicle();
            if(myVehicle != null) {
                onVehicleStatusUpdated(myVehicle.getStatus());
            }
        }

        setTravelStartReminderEnabled(travel.getState() == Travel.State.WaitingForVehicle);
    }

    /**
     * Builds "Status: " plus the localized status; a status outside the three handled values
     * leaves only the prefix. Reads callbackListener without a null check, so setCallbackListener
     * must come first.
     */
    public void onVehicleStatusUpdated(Vehicle.Status vehicleStatus) {
        String txt_status_str ="" ;
        txt_status_str = updaterService.getString(R.string.Status) + ": " ;

        if(vehicleStatus == Vehicle.Status.Idle) {
            txt_status_str += updaterService.getString(R.string.Active);

        } else if(vehicleStatus == Vehicle.Status.NotWorking) {
            txt_status_str += updaterService.getString(R.string.Inactive);

        } else if(vehicleStatus == Vehicle.Status.InTransit) {
            txt_status_str += updaterService.getString(R.string.InTransit);
        }

        remoteViews.setTextViewText(R.id.txt_currentStatus, txt_status_str);

      

        String txt_update_prompt_str ;
        txt_update_prompt_str = updaterService.getString(R.string.LastUpdate) + ": ";


        // Zero means nothing has been published yet, so the prompt is hidden; otherwise it reads
        // "Last update: " followed by the human-readable gap between that time and now.
        if( callbackListener.getLastPublishTime() != 0) {
            remoteViews.setInt(R.id.txt_prompt,"setVisibility",View.VISIBLE);
            txt_update_prompt_str += DateManager.humanReadableDifference(updaterService, callbackListener.getLastPublishTime(), System.currentTimeMillis());

        } else {
            remoteViews.setInt(R.id.txt_prompt,"setVisibility",View.GONE);
        }

        remoteViews.setTextViewText(R.id.txt_prompt, txt_update_prompt_str);
      
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Removes the service from the foreground, cancels the notification and stops the refresh
     * timer; failures are logged and swallowed.
     */
    public void stopForeground() {
        try {
            isForeground = false;
            updaterService.stopForeground(true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ir.co.selvizo.spotcargodriver.Application.ApplicationDelegate.getContext());
            notificationManager.cancel(foregroundId);

            isNotificationVisible = false;

            if(lastUpdateTimer != null)
                lastUpdateTimer.cancel();

            lastUpdateTimer = null;

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Requests the notification can pass to CallbackListener.onActionRequested.
     */
    public enum Action {
        OpenGpsSettings,
        SetActivated,
        SetInactivated,
        OpenInternetSettings
    }

    /**
     * The service implements this to supply the data the notification shows and to receive user
     * actions.
     */
    public abstract static class CallbackListener {
        public void onStart() { }
        public void onStop() { }
        public abstract void onActionRequested(Action action);
        public abstract long getLastPublishTime();
        public abstract Vehicle.Status getVehicleStatus();
    }
}
