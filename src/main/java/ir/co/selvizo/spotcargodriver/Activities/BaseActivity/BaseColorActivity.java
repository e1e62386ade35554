/*
 * Base screen that wraps every subclass layout in a shared frame holding internet and GPS warning
 * banners, and relays updater-service events to overridable hooks. While the activity is resumed
 * and the stored login flag is true, a receiver listens for service, travel, vehicle, connectivity
 * and location-provider broadcasts, runs each on the UI thread, and calls the matching hook. A
 * nested ServiceConnection binds to UpdaterService on request; once connected it reports the
 * connection and replays the service status, and a Working status pushes the saved vehicle and
 * travel from SettingsManager. onCreate must run before onResume because it loads the preferences
 * that onResume reads, and onPause undoes both the binding and the receiver.
 */
package ir.co.selvizo.spotcargodriver.Activities.BaseActivity;

import android.Manifest;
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

public class BaseColorActivity extends ir.taltelin.spotbaselib.Activities.BaseActivity.BaseActivity {

    /**
     * Lets registration happen at most once per resume and keeps unregisterReceiver from being
     * called on a receiver that is not registered, which would throw IllegalArgumentException.
     */
    private boolean isBroadcastReceiverRegistered = false;
    /**
     * Boxed, but always assigned from getBoolean in onResume, so it is null only before the first
     * resume.
     */
    private Boolean isUserLoggedIn;
    SharedPreferences preferences;


    /**
     * One connection object per activity instance, reused across every connect and disconnect
     * cycle.
     */
    private UpdaterServiceConnection updaterServiceConnection = new UpdaterServiceConnection();
    private FrameLayout contentContainer = null;
    private View view_internetAvailabilityPrompt = null;
    private View view_gpsAvailabilityPrompt = null;

    /*****************************************************************************
     * Override these methods in subclass when you need to know values of vehicle/travel
     *****************************************************************************/
    @CallSuper
    protected void onUpdaterServiceConnectionChanged(boolean isConnected) {
    }

    @CallSuper
    protected void onTravelOfferReceived() {
    }

    @CallSuper
    protected void onTravelDataUpdated(Travel travel) {
        // A travel-changed broadcast can pass a null travel from SettingsManager, so the log is
        // skipped in that case.
        if (travel != null)
            Logger.log("BaseActivity", "Travel: " + travel.getId() + " - Status: " + travel.getState());
    }

    @CallSuper
    protected void onVehicleDataUpdated(Vehicle vehicle) {

    }

    @CallSuper
    protected void onTravelOfferExpired(int travelId) {
    }

    @CallSuper
    protected synchronized void onUpdaterServiceStatusChanged(UpdaterService.Status status) {
        // Status changes, from the binding or from a broadcast, are ignored until the service is
        // bound, e.g. a Working broadcast that arrives while disconnected does nothing.
        UpdaterService.UpdaterServiceBinder updaterServiceBinder = getUpdaterServiceConnection().getBinder();
        if (status == null || updaterServiceBinder == null)
            return;
        Logger.debugLog("BaseActivity", "US status: " + status);
        // Only Working pushes the stored vehicle and travel to the hooks; any other status is just
        // logged.
        if (status == UpdaterService.Status.Working) {
            Vehicle vehicle = SettingsManager.getDriverVehicle();
            Travel travel = SettingsManager.getCurrentTravel();
            if (vehicle != null)
                onVehicleDataUpdated(vehicle);
            if (travel != null)
                onTravelDataUpdated(travel);
        }
    }

    @CallSuper
    protected void onTravelLiveDataReceived(TravelLiveData travelLiveData) {
    }

    /*****************************************************************************
     * Activity
     *****************************************************************************/

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Added before super.onCreate so the window can appear over the lock screen, wake the
        // display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces right-to-left layout for the whole window; the API is only available from API
            // 17.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void setContentView(@LayoutRes final int layoutResID) {
        // Only this int overload adds the frame: activity_base is inflated with the decor view
        // supplying layout params but not attached, the subclass layout goes inside
        // contentContainer, and the finished frame is handed to the superclass.
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout)
                LayoutInflater.from(this).inflate(R.layout.activity_base,
                        (ViewGroup) getWindow().getDecorView(), false);
        contentContainer = (FrameLayout) coordinatorLayout
                .findViewById(R.id.contentContainer);             // Inner view
        view_internetAvailabilityPrompt = coordinatorLayout
                .findViewById(R.id.prompt_internetAvailability);
        view_gpsAvailabilityPrompt = coordinatorLayout.findViewById(R.id.prompt_gpsAvailability);
        View view = LayoutInflater.from(this).inflate(layoutResID, contentContainer, false);
        contentContainer.addView(view);
        super.setContentView(coordinatorLayout);                // Super container (delegate)
    }

    final void checkAndPromptDeviceAvailabilities() {
        // contentContainer is set only in setContentView(int), so a null value means the prompt
        // views were never looked up.
        if (contentContainer == null)
            return;
        // The internet banner is shown whenever NetworkUtil reports no connection.
        view_internetAvailabilityPrompt.setVisibility(NetworkUtil.isConnected() ?
                View.GONE : View.VISIBLE);
        boolean isGpsWorking = false;
        // From API 23, GPS counts as working only when fine-location permission is granted and the
        // GPS provider is enabled; without the permission it stays false and the banner shows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)
                isGpsWorking = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            // Before API 23 permissions are granted at install time, so only the provider state is
            // checked.
            isGpsWorking = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        view_gpsAvailabilityPrompt.setVisibility(isGpsWorking ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing key reads as false, so a logged-out user gets neither the receiver nor the
        // availability banners.
        isUserLoggedIn = preferences.getBoolean("isUserLoggedIn",false);

        if (isUserLoggedIn) {
            registerBroadcastReceiver();
            checkAndPromptDeviceAvailabilities();
        }
    }

    @Override
    protected void onPause() {
        // disconnect clears the connection state even when nothing is bound, so it can run on
        // every pause.
        getUpdaterServiceConnection().disconnect();
        unregisterBroadcastReceiver();
        super.onPause();
    }

    /*****************************************************************************
     * Class
     *****************************************************************************/
    protected class UpdaterServiceConnection implements ServiceConnection {
        private UpdaterService.UpdaterServiceBinder binder = null;
        private boolean isConnected = false;
        private boolean isBound = false;

        public boolean isConnected() {
            return isConnected;
        }

        public void connect() {
            connect(null);
        }

        public void connect(Intent activityIntent) {
            // Returns only once onServiceConnected has fired.
            if (isConnected())
                return;
            Intent i = new Intent(BaseColorActivity.this, UpdaterService.class);
            // bindService below passes flags 0, without BIND_AUTO_CREATE, so the service is
            // started here for the bind to have a running service to connect to.
            startService(i);
            // A fresh intent keeps the caller's extras on the bind request only, not on the start
            // request.
            i = new Intent(BaseColorActivity.this, UpdaterService.class);
            if (activityIntent != null)
                i.putExtras(activityIntent);
            boolean didBindSucceed = bindService(i, this, 0);
            // OR-ing keeps isBound true if an earlier bind succeeded and a later one fails.
            isBound |= didBindSucceed;
            if (!didBindSucceed)
                Logger.debugLog("BaseActivity", " XXXXX FAILED TO BIND TO UPDATER SERVICE XXXXX. Class : " + this.getClass().getName());
        }

        public void disconnect() {
            if (isBound) {
                unbindService(this);
                isBound = false;
            }
            // Cleared here because onServiceDisconnected is not called after an explicit
            // unbindService.
            isConnected = false;
            binder = null;
        }

        public UpdaterService.UpdaterServiceBinder getBinder() {
            return binder;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isConnected = true;
            // Assumes the service returns its own UpdaterServiceBinder from onBind; any other
            // binder type fails this cast.
            binder = (UpdaterService.UpdaterServiceBinder) service;
            onUpdaterServiceConnectionChanged(true);
            // Replays the current status right away, so a subclass gets vehicle and travel data as
            // soon as it binds without waiting for a broadcast.
            onUpdaterServiceStatusChanged(binder.getUpdaterServiceStatus());

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isConnected = false;
            Logger.debugLog("Control panel", "Service disconnected");
            binder = null;
            onUpdaterServiceConnectionChanged(false);
        }
    }

    // *****************************************************************************
    // Private
    // *****************************************************************************
    protected UpdaterServiceConnection getUpdaterServiceConnection() {
        return updaterServiceConnection;
    }

    private void registerBroadcastReceiver() {
        if (isBroadcastReceiverRegistered)
            return;
        isBroadcastReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcaster.ACTION_VEHICLE_STATUS_CHANGED);
        intentFilter.addAction(Broadcaster.ACTION_TRAVEL_LIVE_DATA);
        intentFilter.addAction(Broadcaster.ACTION_CURRENT_TRAVEL_CHANGED);
        intentFilter.addAction(Broadcaster.ACTION_OFFERED_TRAVEL_EXPIRED);
        intentFilter.addAction(Broadcaster.ACTION_UPDATER_SERVICE_STATUS_CHANGED);
        intentFilter.addAction("ACTION_CONNECTION_CHANGED");
        intentFilter.addAction("ACTION_NEW_FCM");
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering the custom actions; the system
        // location-provider broadcast still arrives.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterBroadcastReceiver() {
        if (isBroadcastReceiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            isBroadcastReceiverRegistered = false;
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.log("BroadCast", "Action: " + intent.getAction());
            // Each branch reads its extras and calls its hook inside runOnUiThread, so subclass
            // hooks always run on the UI thread.
            if (Broadcaster.ACTION_UPDATER_SERVICE_STATUS_CHANGED.equals(intent.getAction())) {
                BaseColorActivity.this.runOnUiThread(() -> {
                    UpdaterService.Status status = (UpdaterService.Status)
                            intent.getSerializableExtra("KEY_status");
                    onUpdaterServiceStatusChanged(status);
                });
            } else if (Broadcaster.ACTION_CURRENT_TRAVEL_CHANGED.equals(intent.getAction())) {
                BaseColorActivity.this.runOnUiThread(() -> {
                    Travel travel = SettingsManager.getCurrentTravel();
                    onTravelDataUpdated(travel);
                });
            } else if (Broadcaster.ACTION_VEHICLE_STATUS_CHANGED.equals(intent.getAction())) {
                BaseColorActivity.this.runOnUiThread(() -> {
                    Vehicle vehicle = SettingsManager.getDriverVehicle();
                    if (vehicle != null) {
                        onVehicleDataUpdated(vehicle);
                    }
                });

            } else if (Broadcaster.ACTION_TRAVEL_LIVE_DATA.equals(intent.getAction())) {
                BaseColorActivity.this.runOnUiThread(() -> {
                    String liveDataString = intent.getStringExtra("KEY_live_data");
                    // A null parse result is skipped, so the hook only ever receives parsed live
                    // data.
                    TravelLiveData liveData = TravelLiveData.fromJson(liveDataString);
                    if (liveData != null)
                        onTravelLiveDataReceived(liveData);
                });
            } else if ("ACTION_CONNECTION_CHANGED".equals(intent.getAction())) {
                BaseColorActivity.this.runOnUiThread(() -> {
                    // Connectivity changes refresh both banners together.
                    checkAndPromptDeviceAvailabilities();
                });
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                BaseColorActivity.this.runOnUiThread(() -> {
                    checkAndPromptDeviceAvailabilities();
                });
            } else if (Broadcaster.ACTION_OFFERED_TRAVEL_EXPIRED.equals(intent.getAction())) {
                BaseColorActivity.this.runOnUiThread(() -> {
                    // Defaults to 0 when the extra is absent, and that value is passed on
                    // unchanged.
                    int travelId = intent.getIntExtra("KEY_travel_id", 0);
                    onTravelOfferExpired(travelId);
                });
            }
        }
    };

    /**
     * Request code matched in onRequestPermissionsResult for the location permission result.
     */
    final private int GPS_PERMISSION_REQUEST = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GPS_PERMISSION_REQUEST:
                // Only the first result is checked; on a grant the GPS banner is refreshed from
                // the provider state, and on a denial it is left as it was.
                if (grantResults != null &&
                        grantResults.length > 0 &&
                        grantResults[0] == getPackageManager().PERMISSION_GRANTED) {
                    boolean isGpsWorking = ((LocationManager)
                            getSystemService(Context.LOCATION_SERVICE))
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    view_gpsAvailabilityPrompt.setVisibility(isGpsWorking ? View.GONE : View.VISIBLE);
                }
        }
    }

    public void changeStatusBarColor(String color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
            // "#ffffff" is a valid example.
            window.setStatusBarColor(Color.parseColor(color));
                // Dark status bar icons
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
