// Stand-in for FCM's FirebaseMessagingService (firebase-messaging): a Service that hands the extras of each intent it is started with to onMessageReceived as one RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A message is delivered by starting the subclass with the message's keys as extras (see
 * RemoteMessage), e.g. under Robolectric
 * Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1), or by
 * calling onMessageReceived with a RemoteMessage.Builder message on a created service. Unlike FCM,
 * onMessageReceived runs on the main thread, inside onStartCommand.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null)
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
