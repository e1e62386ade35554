// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (firebase-iid, old API): every start of the service is a token refresh, delivered to onTokenRefresh().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A refresh is delivered by starting the subclass, e.g. under Robolectric
 * Robolectric.buildService(FcmTokenUpdater.class).create().startCommand(0, 1).
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
