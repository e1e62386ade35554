/*
 * Base screen for the app's activities. It wraps each layout with internet and GPS warning
 * banners, listens for updater-service broadcasts while resumed and a user is logged in, and
 * manages binding to UpdaterService. UpdateReceiver receives the broadcasts and calls the
 * protected hooks on the UI thread; binding through UpdaterServiceConnection reports the service
 * status the same way. Subclasses override the @CallSuper hooks to react to travel, vehicle and
 * service changes. setContentView must run before the banners can be updated, and connect is not
 * called in this class, while onPause always disconnects.
 */
package ir.co.selvizo.spotcargodriver.Activities.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.TravelLiveData;
import ir.co.selvizo.spotcargodriver.Managers.SettingsManager;
import ir.co.selvizo.spotcargodriver.Models.Travel;
import ir.co.selvizo.spotcargodriver.Models.Vehicle;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.Broadcaster;
import ir.spotbar.api.R;

public class BaseActivity extends ir.taltelin.spotbaselib.Activities.BaseActivity.BaseActivity {
    /**
     * Default shared preferences; onResume reads the logged-in flag from them.
     */
    SharedPreferences preferences;
    private boolean isBroadcastReceiverRegistered = false;
    private UpdaterServiceConnection updaterServiceConnection = new UpdaterServiceConnection();
    private FrameLayout contentContainer = null;
    private View view_internetAvailabilityPrompt = null;
    private View view_gpsAvailabilityPrompt = null;
    private Boolean isUserLoggedIn;
    /**
     * Only permission results that carry this request code refresh the GPS banner.
     */
    private final int  GPS_PERMISSION_REQUEST = 100;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Lets the screen show above the lock screen, wakes the display and keeps it on while this
        // activity is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Sets a white status bar; changeStatusBarColor also asks for dark status-bar icons so
        // they stay visible on it.
        changeStatusBarColor("#ffffff");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Forces a right-to-left layout on API 17 and later, where setLayoutDirection exists;
            // older devices keep the default direction.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

    }

    @CallSuper
    protected void onTravelDataUpdated(Travel travelData) {
        Logger.log("BaseActivity", "Travel: " + travelData.getId() + " - Status: " + travelData.getState());
    }

    @CallSuper
    protected void onTravelLiveDataReceived(TravelLiveData liveData) {
    }

    @CallSuper
    protected void onTravelOfferReceived() {
    }

    @CallSuper
    protected void onTravelOfferExpired(int travelId) {
    }

    @CallSuper
    protected void onVehicleDataUpdated(Vehicle driverVehicle) {
    }

    @CallSuper
    protected void onUpdaterServiceConnectionChanged(boolean isConnected) {
    }

    @CallSuper
    protected synchronized void onUpdaterServiceStatusChanged(UpdaterService.Status status) {
        UpdaterService.UpdaterServiceBinder binder = getUpdaterServiceConnection().getBinder();

        if (status == null || binder == null) {
            return;
        }

        Logger.debugLog("BaseActivity", "US status: " + status);
        if (status == UpdaterService.Status.Working) {
            Vehicle driverVehicle = SettingsManager.getDriverVehicle();
            Travel currentTravel = SettingsManager.getCurrentTravel();
            if (driverVehicle != null) {
                onVehicleDataUpdated(driverVehicle);
            }

            if (currentTravel != null) {
                onTravelDataUpdated(currentTravel);
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The decor view is passed only so the base layout gets layout params; the layout is not
        // attached here, and super.setContentView attaches it at the end.
        CoordinatorLayout root = (CoordinatorLayout) LayoutInflater
                .from(this)
                .inflate(R.layout.activity_base, (ViewGroup) getWindow().getDecorView(), false);

        contentContainer = root.findViewById(R.id.contentContainer);
        view_internetAvailabilityPrompt = root.findViewById(R.id.prompt_internetAvailability);
        view_gpsAvailabilityPrompt = root.findViewById(R.id.prompt_gpsAvailability);

        // The caller's layout is placed inside contentContainer of the base layout rather than
        // replacing it.
        View userContent = LayoutInflater.from(this).inflate(layoutResID, contentContainer, false);
        contentContainer.addView(userContent);

        super.setContentView(root);
    }

    /**
     * Shows or hides the two banners from the current connectivity and GPS state. Returns early if
     * setContentView has not run, because the banner views are only looked up there.
     */
    final void checkAndPromptDeviceAvailabilities() {
        if (contentContainer == null) {
            return;
        }

        view_internetAvailabilityPrompt.setVisibility(NetworkUtil.isConnected() ? View.GONE : View.VISIBLE);

        boolean isGpsEnabled = false;

        // From API 23 the GPS provider is only queried once fine-location permission is granted;
        // without the permission isGpsEnabled stays false, so the GPS banner is shown even when
        // GPS is on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (BaseActivity.this.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } else {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        view_gpsAvailabilityPrompt.setVisibility(isGpsEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to false when the flag was never written; then no receiver is registered and
        // the banners are not refreshed.
        isUserLoggedIn = preferences.getBoolean("isUserLoggedIn", false);
        if (isUserLoggedIn) {
            registerBroadcastReceiver();
            checkAndPromptDeviceAvailabilities();
        }
    }

    @Override
    protected void onPause() {
        // Unbinds from the updater service and stops broadcast delivery on every pause, whether or
        // not onResume set them up.
        getUpdaterServiceConnection().disconnect();
        unregisterBroadcastReceiver();
        super.onPause();
    }

    protected UpdaterServiceConnection getUpdaterServiceConnection() {
        return updaterServiceConnection;
    }

    /**
     * The flag stops the same receiver from being registered twice across resumes;
     * unregisterBroadcastReceiver clears it.
     */
    private void registerBroadcastReceiver() {
        if (isBroadcastReceiverRegistered) {
            return;
        }

        isBroadcastReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcaster.ACTION_VEHICLE_STATUS_CHANGED);
        intentFilter.addAction(Broadcaster.ACTION_TRAVEL_LIVE_DATA);
        intentFilter.addAction(Broadcaster.ACTION_CURRENT_TRAVEL_CHANGED);
        intentFilter.addAction(Broadcaster.ACTION_OFFERED_TRAVEL_EXPIRED);
        intentFilter.addAction(Broadcaster.ACTION_UPDATER_SERVICE_STATUS_CHANGED);
        // These two actions are plain strings rather than Broadcaster constants, so senders must
        // use exactly these values.
        intentFilter.addAction("ACTION_CONNECTION_CHANGED");
        intentFilter.addAction("ACTION_NEW_FCM");
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registered as not exported, so other apps cannot deliver to it; system broadcasts such
        // as the location provider change still arrive.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Created with the activity and reused for every registration, so unregisterReceiver always
     * gets the same instance that was registered.
     */
    private BroadcastReceiver broadcastReceiver = new UpdateReceiver(this);

    private void unregisterBroadcastReceiver() {
        if (isBroadcastReceiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            isBroadcastReceiverRegistered = false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first result; when it is granted, the GPS banner is refreshed right away
        // instead of waiting for the next provider broadcast or resume.
        if (requestCode == GPS_PERMISSION_REQUEST) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[0] == getPackageManager().PERMISSION_GRANTED) {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    view_gpsAvailabilityPrompt.setVisibility(isGpsEnabled ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Tracks binding and connection separately: isBound means bindService succeeded and must be
     * undone, and isConnected means the system has delivered the binder.
     */
    public class UpdaterServiceConnection implements ServiceConnection {

        private UpdaterService.UpdaterServiceBinder binder = null;
        private boolean isConnected = false;
        private boolean isBound = false;

        protected UpdaterServiceConnection() {
        }

        public boolean isConnected() {
            return isConnected;
        }

        public void connect() {
            connect(null);
        }

        /**
         * Returns at once if already connected. The extras of the given intent are copied onto the
         * bind intent, not onto the start intent.
         */
        public void connect(Intent intent) {
            if (isConnected()) {
                return;
            }

            Intent intentService = new Intent(BaseActivity.this, UpdaterService.class);

            // Started explicitly so the service keeps running independently of the clients bound to it.
            startService(intentService);

            intentService = new Intent(BaseActivity.this, UpdaterService.class);

            if (intent != null) {
                intentService.putExtras(intent);
            }

            // With flags 0 the bind does not create the service itself, which is why the service
            // is started just above; a false return leaves isBound false, so disconnect skips
            // unbinding.
            if (bindService(intentService, this, 0)) {
                isBound = true;
            } else {
                Logger.debugLog("BaseActivity", " XXXXX FAILED TO BIND TO UPDATER SERVICE XXXXX. Class : " + this.getClass().getName());
            }
        }

        /**
         * Unbinds whenever a bind was requested, even before a connection was reported or after
         * the service was lost. Afterwards the binder is null and isConnected is false.
         */
        public void disconnect() {
            if (isBound) {
                unbindService(this);
                isBound = false;
            }
            isConnected = false;
            binder = null;
        }

        public UpdaterService.UpdaterServiceBinder getBinder() {
            return binder;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // State is set before the hooks run because onUpdaterServiceStatusChanged reads the
            // binder through getBinder and returns early if it is null.
            isConnected = true;
            binder = (UpdaterService.UpdaterServiceBinder) service;

            onUpdaterServiceConnectionChanged(true);
            onUpdaterServiceStatusChanged(binder.getUpdaterServiceStatus());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the connection to the service is lost; isBound stays
            // true, so a later disconnect still unbinds.
            isConnected = false;
            Logger.debugLog("Control panel", "Service disconnected");

            binder = null;

            onUpdaterServiceConnectionChanged(false);
        }
    }
    /**
     * Takes a colour string such as "#ffffff" that Color.parseColor accepts; below API 21 nothing
     * changes. setSystemUiVisibility replaces all current visibility flags with the light
     * status-bar flag, which gives dark icons.
     */
    public void changeStatusBarColor(String statusColorCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View view =   getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(statusColorCode));
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
