/*
 * Reports whether the device has a connected network and, if so, whether it is Wi-Fi, by reading
 * the active network from ConnectivityManager.
 */
package ir.taltelin.spotbaselib.Managers.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;

/**
 * Connectivity checks through ConnectivityManager.
 */
public class NetworkUtil {

    /**
     * Uses the application context from ApplicationDelegate.
     */
    public static boolean isConnected() {
        // Both 1 (Wi-Fi) and 2 (any other connected type) count as connected.
        return getConnectivityStatusString(ApplicationDelegate.getContext()) != 0;
    }

    /**
     * 0 when there is no connected network, 1 for Wi-Fi, 2 for a mobile or any other connected
     * network.
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so the result is
        // 0.
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected())
            return 0;
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
