/*
 * Serves as the application base class. It stores itself in a static context, starts database
 * initialization on a new background thread, and registers a connectivity broadcast receiver on
 * the main thread. Subclasses supply the client id and secret, which the static getters read by
 * casting the stored context back to this class. The static getters work only after onCreate has
 * run, because getContext returns null until then.
 */
package ir.taltelin.spotbaselib.Application;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.WorkerThread;
import androidx.multidex.MultiDexApplication;

import ir.taltelin.spotbaselib.Managers.Database.DatabaseManager;
import ir.taltelin.spotbaselib.Receivers.InternetConnectivity;

public abstract class ApplicationDelegate extends MultiDexApplication {

    private static Context appContext;

    private boolean isInternetConnectivityRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the worker thread starts, so getContext already returns this instance while
        // DatabaseManager.initialize runs.
        appContext = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                appInitialization();
            }
        }).start();
        // Runs without waiting for the worker thread, so the receiver may get broadcasts before
        // database initialization has finished.
        registerInternetStateChangedListener();
    }

    /**
     * @return context of application
     */
    public static Context getContext() {
        return appContext;
    }

    @WorkerThread
    private void appInitialization() {
        DatabaseManager.initialize(this, false);
    }

    private void registerInternetStateChangedListener() {
        // The flag makes a second call register no extra receiver.
        if (isInternetConnectivityRegistered)
            return;
        isInternetConnectivityRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new InternetConnectivity(), intentFilter);
    }

    protected abstract String getClientId();

    protected abstract String getClientSecretId();

    public static String getClientIdKey() {
        // The cast holds because appContext is always the application itself; before onCreate it
        // is null and this call throws.
        return ((ApplicationDelegate) getContext()).getClientId();
    }

    public static String getClientSecretIdKey() {
        return ((ApplicationDelegate) getContext()).getClientSecretId();
    }
}
