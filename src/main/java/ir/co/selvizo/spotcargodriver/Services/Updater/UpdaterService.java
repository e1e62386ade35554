/*
 * Long-running service that coordinates the StateWatcher, LocationTracker and NotificationHandler
 * instances and reports its Status through Broadcaster. onCreate registers a receiver for
 * "ACTION_CONNECTION_CHANGED", hooks the GPS callback and asks StateWatcher for a first update.
 * Start commands pass down the handler chain only while the status is Working, except a
 * StateWatcher retry intent during UpdateFailure. Bound clients get an UpdaterServiceBinder for
 * reading the status and the retry time. onDestroy tears everything down and turns off the
 * heartbeat alarm.
 */
package ir.co.selvizo.spotcargodriver.Services.Updater;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;
import ir.taltelin.spotbaselib.Managers.Tools.LocaleHelper;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.User;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.co.selvizo.spotcargodriver.Services.FCM.HeartbeatEnsuring;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.Broadcaster;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.LocationTracker;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.NotificationHandler;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.StateWatcher.StateWatcher;

public class UpdaterService extends Service
{
    public enum Status
    {
        Notworking,
        Updating,
        UpdateFailure,
        Working
    }
    
    /**
     * Bound clients call into the service through this; onBind makes a new instance for each bind.
     */
    public class UpdaterServiceBinder extends Binder
    {
        public void setActivity(boolean isActive, ControllerCallback controllerCallback) {
    
        }
        public Status getUpdaterServiceStatus() {
            return getStatus();
        }
    
        /**
         * Returns 0 unless the status is UpdateFailure. Otherwise the time comes from
         * StateWatcher's use cases.
         */
        public long getNextUpdateRetryTime() {
            if (getStatus() != Status.UpdateFailure) {
                return 0;
            }
            return getStateWatcher().getUsecases().getNextUpdateRetryTime();
        }
    
    }
    public static final String ACTION_REPUBLISH = "ACTION_REPUBLISH";
    public static final String ACTION_SET_ACTIVITY = "ACTION_SET_ACTIVITY";
    public static final String KEY_IS_ACTIVE = "KEY_IS_ACTIVE";
    public static final String ACTION_CRASH_RESTART = "ACTION_CRASH_RESTART";
    /**
     * Changed only through setStatus, so each change is broadcast. onCreate sets it again so the
     * starting value is broadcast as well.
     */
    private Status status = Status.Notworking;
    /**
     * Guards the register and unregister calls so each runs once. Unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private boolean isBroadcastRegistered = false;
    /**
     * Raised in onBind and onRebind, lowered in onUnbind.
     */
    private int bindCount = 0;
    private final long republishInterval = 5 * 60 * 1000; // 5 min
    /**
     * 50 × 60 × 1000 = 3,000,000 ms. syncFcmToken resends the token once more than this has passed
     * since the last successful send.
     */
    private final long fcmTokenSyncInterval = 50 * 60 * 1000; // 50 min
    /**
     * 0 means no successful send yet, so the interval check passes on the first call.
     */
    private long lastFcmTokenSyncTime = 0;
    
    private LocationTracker.CallbackListener locationTrackerCallbackListener = new LocationTracker.CallbackListener()
    {
        @Override
        public void onLocationChanged(Location location) {
            Logger.debugLog("US_LT_Callback", "Location changed --> lat: " + location.getLatitude() + " - lng: " + location.getLongitude() + " - acc: " + location.getAccuracy() + " - speed: " + location.getSpeed());
        }
    
        @Override
        public void onProviderAvailabilityChanged(Provider provider, boolean availability) {
            // Only GPS availability reaches the notification handler; changes for other providers
            // are dropped.
            if (provider != Provider.GPS) {
                return;
            }
            Logger.debugLog("US_LT_Callback", "The " + provider + " location provider is " +   (availability ? "available" : "unavailable"));
            getNotificationHandler().onLocationProviderChanged(availability);
        }
    };
    
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
    
            // The notification reflects the broadcast's KEY_IS_CONNECTED extra, which is false
            // when absent. StateWatcher updates only when NetworkUtil itself reports a connection,
            // so losing the network triggers no update.
            if ("ACTION_CONNECTION_CHANGED".equals(intent.getAction()) == true) {
                getNotificationHandler().onConnectionStatusChanged(
                        intent.getBooleanExtra("KEY_IS_CONNECTED", false)
                );
    
                if (NetworkUtil.isConnected() == true) {
                    getStateWatcher().update();
                }
            }
        }
    };
    
    public UpdaterService() {
    }
    
    @Override
    public void onCreate() {
        
        Logger.debugLog("US", "Updater service just started.");
    
        super.onCreate();
        
        LocaleHelper.setLocale(this, "fa");
    
        registerBroadcastReceiver();
        initHandlers();
        setStatus(Status.Notworking);
    
        // The first state update runs after the receiver and location callback are in place and
        // Notworking has been broadcast.
        StateWatcher.getInstance(this).update();
    }
    
    public void setStatus(Status status) {
        this.status = status;
        // Every call broadcasts, even when the status has not changed.
        Broadcaster.notifyUpdaterServiceStatus(status);
        if(status == Status.Working) {
            SettingsManager.getDriverVehicle();
        }
    }
    
    public Status getStatus() {
        return this.status;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    
        Logger.debugLog("US", "On new command received while service status = " + getStatus());
        if(intent != null && intent.getAction() != null) {
            Logger.debugLog("US" , intent.getAction() + "  is requested." );
        }
        // During UpdateFailure only the StateWatcher retry intent is handled. It is checked before
        // the Working test below, which would otherwise drop it.
        if (getStatus() == Status.UpdateFailure &&
                StateWatcher.ACTION_STATE_WATCHER_UPDATE_RETRY.equals(intent.getAction()) == true) {
        
            getStateWatcher().handleIntent(intent);
        }
    
        // Any status other than Working ignores the command.
        if (getStatus() != Status.Working) {
            return START_NOT_STICKY;
        }
    
        boolean isHandled = false;
        try {
            // The || operators short-circuit, so handlers are asked in order and the first to
            // return true ends the chain. An intent is therefore handled by at most one handler,
            // and the service's own handleIntent is asked last.
            isHandled = getLocationTracker().handleIntent(intent) ||
                    getNotificationHandler().handleIntent(intent) ||
                    getStateWatcher().handleIntent(intent) ||
                    handleIntent(intent);
    
            if (isHandled == false) {
                Logger.debugLog("US", "Couldn't handle intent");
            }
        } catch (Exception ex) {
            // An exception from any handler is logged and the command still returns normally.
            Logger.logException(ex);
        }
    
        return START_NOT_STICKY;
    }
    
    private StateWatcher getStateWatcher() {
        return StateWatcher.getInstance(this);
    }
    
    private LocationTracker getLocationTracker() {
        return LocationTracker.getInstance();
    }
    
    private NotificationHandler getNotificationHandler() {
        // The "fa" locale is applied on every access, before the handler instance is obtained.
        LocaleHelper.setLocale(this, "fa");
        return NotificationHandler.getInstance(this);
    }
    
    private void initHandlers() {
        
        StateWatcher.getInstance(this);
        // Routes LocationTracker events to the callback above before any command arrives.
        LocationTracker.getInstance().setCallbackListener(locationTrackerCallbackListener);
    }
    
    private void dispose() {
        // Notworking is set first, so it is broadcast and any command arriving later is ignored.
        // Then the receiver, the heartbeat alarm and the handlers are released.
        setStatus(Status.Notworking);
        unregisterBroadcastReceiver();
        HeartbeatEnsuring.setIsEnabled(false);
    
        getStateWatcher().dispose();
        getLocationTracker().dispose();
        getNotificationHandler().dispose();
    }
    
    @Override
    public void onDestroy() {
        dispose();
        
        super.onDestroy();
    }
    
    /**
     * No handle is required.
     * */
    private boolean handleIntent(Intent intent) {
        
        // Returns true for ACTION_SET_ACTIVITY and ACTION_REPUBLISH, so the chain counts them as
        // handled. A null intent or any other action returns false.
        if (intent == null) {
            return false;
        }
        
        if(ACTION_SET_ACTIVITY.equals(intent.getAction()) == true) {
    
            boolean isInForeground =  intent.getBooleanExtra(KEY_IS_ACTIVE , false);
    
            return true;
        
        } else if (ACTION_REPUBLISH.equals(intent.getAction())) {
            
            return true;
        }
        
        return false;
    }
    
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
    
        Logger.debugLog("US", "onBind");
    
        bindCount += 1;
        // Each bind takes the service out of foreground mode and cancels all of the handler's
        // notifications.
        getNotificationHandler().stopForeground();
        getNotificationHandler().cancelAll();
        
        return new UpdaterServiceBinder();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    
        bindCount -= 1;
        Logger.debugLog("US", "onUnbind");
        super.onUnbind(intent);
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true;
    }
    
    @Override
    public void onRebind(Intent intent) {
    
        Logger.debugLog("US", "onRebind");
        bindCount += 1;
        // Unlike onBind, a rebind leaves posted notifications in place.
        getNotificationHandler().stopForeground();
        super.onRebind(intent);
    
    }
    
    private void registerBroadcastReceiver()
    {
        if (isBroadcastRegistered == true) {
            return;
        }
        
        isBroadcastRegistered = true;
        
        IntentFilter filter = new IntentFilter("ACTION_CONNECTION_CHANGED");
        registerReceiver(broadcastReceiver, filter);
    }
    
    private void unregisterBroadcastReceiver() {
        if (isBroadcastRegistered == true) {
            unregisterReceiver(broadcastReceiver);
            isBroadcastRegistered = false;
        }
    }
    
    private void syncFcmToken()
    {
        // Without a current user nothing is sent.
        if (SettingsManager.getCurrentUser() == null) {
            return;
        }
    
        // A resend happens when the token is not marked as sent, or when the last success is older
        // than the interval. Example: last success at t and now t + 3,000,001 ms gives a resend.
        // The time is stored only on success, so a failed send is tried again on the next call.
        if (SettingsManager.isGcmTokenSentToServer() == false ||
              (System.currentTimeMillis() - lastFcmTokenSyncTime) > fcmTokenSyncInterval ) {
    
            Logger.debugLog("US", "Resync FCM token");
    
            User.sendFcmTokenAsync(this, new ControllerCallback()
            {
                @Override
                public void onFinish(Controller controller, Response response) {
                    super.onFinish(controller, response);
                    
                    if (response.getApiResponse().wasSuccessful() == true) {
                        lastFcmTokenSyncTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }
    
    /**
     * Stops the service after disposing StateWatcher, removing the receiver and broadcasting
     * Notworking. stopSelf then leads to onDestroy, which runs dispose.
     */
    private void finish() {
        Logger.debugLog("US", "Finished");
        StateWatcher.getInstance(this).dispose();
        unregisterBroadcastReceiver();
        setStatus(Status.Notworking);
        stopSelf();
    }
}
