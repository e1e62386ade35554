/*
 * Turns each connectivity broadcast it receives into an app-level ACTION_CONNECTION_CHANGED
 * broadcast whose KEY_IS_CONNECTED extra says whether NetworkUtil reports a non-zero status.
 */
package ir.taltelin.spotbaselib.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.taltelin.spotbaselib.Managers.Network.NetworkUtil;

public class InternetConnectivity extends BroadcastReceiver {

    public final static String ACTION_CONNECTION_CHANGED = "ACTION_CONNECTION_CHANGED";
    public final static String KEY_IS_CONNECTED = "KEY_IS_CONNECTED";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.e("TravelObserver", "Connectivity changed: " + intent.getAction());
        // The status is computed for every intent but is used only when the action is the system
        // connectivity change.
        int status = NetworkUtil.getConnectivityStatusString(context);

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            Intent connectionIntent = new Intent(ACTION_CONNECTION_CHANGED);
            // A status of 0 means disconnected, and any other value counts as connected.
            connectionIntent.putExtra(KEY_IS_CONNECTED, status != 0);
            context.sendBroadcast(connectionIntent);
        }
    }
}
