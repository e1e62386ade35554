/*
 * Tracks the driver vehicle's state for UpdaterService and drives its update cycle through alarms
 * and a timer. onVehicleStateUpdated compares the stored vehicle with the one in settings. When
 * the id or status has changed, it broadcasts the new status and turns a repeating two-minute
 * watch alarm, location tracking and heartbeat on or off, depending on whether the vehicle is
 * active. handleIntent turns retry and watch alarm intents into update calls. update marks the
 * service as Updating and arms a 30-second timeout; if the service is still Updating when it
 * fires, the timeout flags failure and schedules a retry alarm whose delay grows each time. One
 * shared instance is kept until dispose clears it.
 */
package ir.co.selvizo.spotcargodriver.Services.Updater.handlers.StateWatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.co.selvizo.spotcargodriver.Models.Travel;
import ir.co.selvizo.spotcargodriver.Models.Vehicle;
import ir.co.selvizo.spotcargodriver.Services.FCM.HeartbeatEnsuring;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.Broadcaster;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.LocationTracker;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.NotificationHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class handles the updating state of the UpdaterService
 */
public class StateWatcher {

    /**
     * Read once at class load, so the application context must already exist when this class is
     * first used.
     */
    private static final String PACKAGE = ApplicationDelegate.getContext().getPackageName();

    /**
     * Both alarms build their PendingIntents with request code 100; these distinct actions keep
     * them apart, since intents with different actions do not match.
     */
    public static final String
            ACTION_STATE_WATCHER_UPDATE_RETRY = PACKAGE + "ACTION_STATE_WATCHER_UPDATE_RETRY",
            ACTION_STATE_WATCHER_ALARM = PACKAGE + "ACTION_STATE_WATCHER_ALARM",
            ACTION_TRAVEL_STATE_PUSH_NOTIFICATION = PACKAGE + "ACTION_TRAVEL_STATE_PUSH_NOTIFICATION";

    UpdaterService updaterService = null;

    RequestQueue updateQueue = null;
    private static final long MAX_UPDATE_RETRY_INTERVAL = 3 * 60 * 1000; // = 3 mins
    /**
     * Current retry delay in milliseconds, shared by all instances; it is set to 2 s by
     * resetUpdateRetryInterval and grown by getUpdateRetryInterval.
     */
    public static long UPDATE_RETRY_INTERVAL;
    private Usecases _usecases = null;
    private long lastStateWatchTime = 0;// time of the last vehicle state update
    private Travel currentTravel = null;
    private Vehicle vehicle = null;
    private Timer updaterTimeOut = null;
    private static StateWatcher stateWatcher = null;


    private StateWatcher(UpdaterService updaterService) {
        this.updaterService = updaterService;
        // Because the delay is static, each new instance restarts it at 2 seconds.
        resetUpdateRetryInterval();
    }

    /**
     * The argument is used only when no instance exists; later calls return the existing instance
     * whatever service they pass, until dispose clears it.
     */
    public static StateWatcher getInstance(@NonNull UpdaterService updaterService) {
        if (stateWatcher == null)
            stateWatcher = new StateWatcher(updaterService);

        return stateWatcher;
    }

    public Vehicle getVehicle() {
        return this.vehicle;
    }

    public Usecases getUsecases() {
        if (_usecases == null)
            _usecases = new Usecases(this);

        return _usecases;
    }

    /**
     * Returns the current delay, then multiplies the stored one by 1.3 for the next call while it
     * is below the 3-minute cap, so it can end slightly above the cap. The compound assignment
     * truncates back to long: 2000, 2600, 3380, 4394 ms and so on.
     */
    private static long getUpdateRetryInterval() {
        long ret = StateWatcher.UPDATE_RETRY_INTERVAL;
        if (StateWatcher.UPDATE_RETRY_INTERVAL < StateWatcher.MAX_UPDATE_RETRY_INTERVAL) {
            StateWatcher.UPDATE_RETRY_INTERVAL *= 1.3;
        }
        return ret;
    }

    private static void resetUpdateRetryInterval() {
        StateWatcher.UPDATE_RETRY_INTERVAL = 2 * 1000; // = 2 seconds!
    }


    public void onVehicleStateUpdated() {
        Vehicle vehicle = SettingsManager.getDriverVehicle();
        if (vehicle == null)
            return;

        // Recorded even when nothing changed, so the watch alarm in handleIntent skips its update
        // for the next two minutes.
        lastStateWatchTime = System.currentTimeMillis();

        // Acts only when no vehicle is stored yet or the id or status differs; the same state seen
        // again is just logged.
        if (this.vehicle == null
                || this.vehicle.getId() != vehicle.getId()
                || this.vehicle.getStatus() != vehicle.getStatus()) {
            this.vehicle = vehicle;
            Broadcaster.notifyVehicleStatus(vehicle.getStatus());

            //republish when the vehicle becomes idle
            if (vehicle.getStatus() == ir.taltelin.spotbaselib.Models.Vehicle.Status.Idle) {
                Intent intent = new Intent(ApplicationDelegate.getContext(), UpdaterService.class);
                intent.setAction("ACTION_REPUBLISH");
                ApplicationDelegate.getContext().startService(intent);
            }

            // Active vehicles get the repeating watch alarm, location tracking and heartbeat;
            // inactive ones have all three turned off.
            if (vehicle.isActive()) {
                setStateRewatcherAlarmEnabled(true);
                LocationTracker.getInstance().start();
                HeartbeatEnsuring.setIsEnabled(true);
            } else {
                setStateRewatcherAlarmEnabled(false);
                LocationTracker.getInstance().stop();
                HeartbeatEnsuring.setIsEnabled(false);
            }

            NotificationHandler.getInstance(updaterService).onVehicleStatusUpdated(vehicle.getStatus());
        } else {
            Logger.debugLog("StateWatcher", "Vehicle status didn't changed from last time checked.");
        }
    }

    /**
     * Returns true for either watcher action, even when the watch alarm ends up not updating, and
     * false for a null intent, a null action or any other action.
     */
    public boolean handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return false;

        boolean ret = true;

        final String action = intent.getAction();
        if (ACTION_STATE_WATCHER_UPDATE_RETRY.equals(action)) {
            update();
        } else if (ACTION_STATE_WATCHER_ALARM.equals(action)) {
            // Updates only if no state update arrived within RE_WATCH_INTERVAL; for example, a
            // state update 90 s ago makes this alarm do nothing.
            if (System.currentTimeMillis() - lastStateWatchTime >= RE_WATCH_INTERVAL) {
                Logger.debugLog("StateWatcher", "Updating due to watcher alarm met the condition.");
                update();
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Clears the back reference held by Usecases, if one was made, then the singleton field. Any
     * exception is logged, not thrown.
     */
    public void dispose() {
        try {
            if (this._usecases != null)
                this._usecases.stateWatcher = null;
            this._usecases = null;
            this.updaterService = null;
            this.updateQueue = null;
            // A later getInstance call then creates a fresh instance.
            StateWatcher.stateWatcher = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Schedules a one-shot wake-up alarm that delivers ACTION_STATE_WATCHER_UPDATE_RETRY to
     * UpdaterService after the current backoff delay.
     */
    private void startRetryAlarm() {

        Intent intent = new Intent(updaterService, UpdaterService.class);
        intent.setAction(ACTION_STATE_WATCHER_UPDATE_RETRY);
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, so setting the alarm again
        // replaces the earlier retry alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(updaterService, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long retryInterval = StateWatcher.getUpdateRetryInterval();
        // Public so that Usecases can report when the next retry is due.
        nextRetryTime = System.currentTimeMillis() + retryInterval;
        AlarmManager alarmMgr = (AlarmManager) updaterService.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, nextRetryTime, pendingIntent);

        Logger.debugLog("StateWatcher", "Retry alarm is set to " + retryInterval / 1000);
    }

    private final long requestTimeOut = 1000 * 30;   //30seconds
    private final long retryInterval = 1000 * 2;    //2seconds!
    private final long RE_WATCH_INTERVAL = 2 * 60 * 1000; //= 2mins!

    void setStateRewatcherAlarmEnabled(boolean enabled) {
        Logger.debugLog("StateWatcher", "State watcher alarm enabled: " + enabled);
        Intent intent = new Intent(updaterService, UpdaterService.class);
        intent.setAction(ACTION_STATE_WATCHER_ALARM);
        PendingIntent pendingIntent = PendingIntent.getService(updaterService, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager) updaterService.getSystemService(Context.ALARM_SERVICE);
        if (enabled) {
            // Fires first one interval from now and then every 2 minutes; enabling again replaces
            // the earlier schedule because the PendingIntent matches.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RE_WATCH_INTERVAL, RE_WATCH_INTERVAL, pendingIntent);
        } else {
            // Cancelling needs an equal PendingIntent, which is why it is rebuilt with the same
            // action and request code.
            alarmMgr.cancel(pendingIntent);
        }
    }

    /**
     * The previous timer is cancelled first, so only one timeout is pending. The task runs on the
     * timer's own thread after requestTimeOut.
     */
    private void startTimeoutTimer() {
        if (updaterTimeOut != null)
            updaterTimeOut.cancel();

        updaterTimeOut = new Timer("UpdaterTimeOut");
        updaterTimeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.log("StateWatcher", "UpdaterTimeOut started");
                // Acts only if the update is still in progress. Failure is recorded and the retry
                // alarm set before pending requests are cancelled.
                if (updateQueue != null && updaterService != null && updaterService.getStatus() == UpdaterService.Status.Updating) {
                    updaterService.setStatus(UpdaterService.Status.UpdateFailure);
                    startRetryAlarm();

                    Logger.log("StateWatcher", "UpdaterTimeOut cancelled update and started retry alarm");
                    updateQueue.cancelAll();
                }
            }
        }, requestTimeOut);
    }

    private void stopTimeoutTimer() {
        if (updaterTimeOut != null)
            updaterTimeOut.cancel();
    }


    public long nextRetryTime = 0;

    /**
     * Synchronized so two callers cannot both pass the Updating check. It needs a current user and
     * a service that is not already Updating; otherwise it only logs why.
     */
    public synchronized void update() {
        if (SettingsManager.getCurrentUser() != null && updaterService.getStatus() != UpdaterService.Status.Updating) {
            {
                if (updateQueue != null)
                    updateQueue.cancelAll();
                updateQueue = RequestQueue.createNormalQueue();
            }

            // The timeout is armed before the status becomes Updating, which is the state the
            // timeout task checks.
            startTimeoutTimer();
            Logger.debugLog("StateWatcher", "Start updating");
            updaterService.setStatus(UpdaterService.Status.Updating);


        } else {
            Logger.debugLog("StateWatcher", "Cannot update. User: " + (SettingsManager.getCurrentUser() == null ? "null" : "Exists - Current updater service state: " + updaterService.getStatus()));
        }
    }
}
