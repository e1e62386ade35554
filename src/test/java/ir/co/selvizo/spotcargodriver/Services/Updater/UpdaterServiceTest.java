/*
 * Checks how UpdaterService works with MainActivity: the activity starts and binds the service on
 * resume through BaseActivity.UpdaterServiceConnection and unbinds on pause. The service reports
 * its status through Broadcaster and stays Notworking while no current user is set. The tests also
 * check that Broadcaster's travel-change broadcast is limited to the app's own package, and that a
 * recreated service gets a new StateWatcher. statusBroadcasts() reads back, in the order they were
 * sent, the status extras of every status broadcast sent so far.
 */
package ir.co.selvizo.spotcargodriver.Services.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.Broadcaster;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.NotificationHandler;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.StateWatcher.StateWatcher;
import ir.taltelin.spotbaselib.Models.Travel;

/** S2: MainActivity starts and binds UpdaterService on resume and unbinds on pause; the service broadcasts its status. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterServiceTest extends AppTestBase {

    /**
     * Each entry is the status from one broadcast, in the order the broadcasts were sent, so
     * "[Notworking]" means exactly one status broadcast.
     */
    private static List<UpdaterService.Status> statusBroadcasts() {
        List<UpdaterService.Status> statuses = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (Broadcaster.ACTION_UPDATER_SERVICE_STATUS_CHANGED.equals(intent.getAction()))
                statuses.add((UpdaterService.Status) intent.getSerializableExtra(Broadcaster.KEY_status));
        return statuses;
    }

    @Test
    public void mainActivityBindsOnResumeAndUnbindsOnPause() {
        logIn();
        // Android's part: the service that MainActivity starts is created, and binding to it gives its binder.
        UpdaterService service = Robolectric.buildService(UpdaterService.class).create().get();
        // The status action string is fixed, so any change to it shows up here.
        assertEquals("ir.spotbar.api.ACTION_UPDATER_SERVICE_STATUS_CHANGED", Broadcaster.ACTION_UPDATER_SERVICE_STATUS_CHANGED);
        assertEquals("[Notworking]", statusBroadcasts().toString());
        UpdaterService.UpdaterServiceBinder binder = (UpdaterService.UpdaterServiceBinder) service.onBind(new Intent());
        // Registering the binder makes the activity's bindService connect to this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdaterService.class), binder);

        // setup runs create, start and resume, so the bind on resume happens here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedServices().contains(UpdaterService.class.getName()));
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // Exactly one connection means the activity bound once.
        assertEquals(1, bound.size());
        BaseActivity.UpdaterServiceConnection connection = (BaseActivity.UpdaterServiceConnection) bound.get(0);
        // onServiceConnected arrives through the looper, so the test polls for the connected
        // state.
        waitUntil(connection::isConnected);
        assertSame(binder, connection.getBinder());
        assertEquals(UpdaterService.Status.Notworking, connection.getBinder().getUpdaterServiceStatus());
        // While the service is Notworking, the next retry time is 0.
        assertEquals(0, connection.getBinder().getNextUpdateRetryTime());

        // Pausing must unbind the same connection object and mark it disconnected.
        main.pause();
        assertFalse(connection.isConnected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertSame(connection, shadowOf(app).getUnboundServiceConnections().get(0));
        main.resume();
        waitUntil(connection::isConnected);
        // After resume, the single bound connection is the same object as before, so the activity
        // reuses its connection instead of creating a new one.
        assertEquals(Collections.singletonList(connection), shadowOf(app).getBoundServiceConnections());

        // Nothing sets a current user, so the state watcher never updates: the status stays Notworking.
        service.onStartCommand(new Intent(app, UpdaterService.class).setAction(UpdaterService.ACTION_REPUBLISH), 0, 2);
        // The list still holds one entry, so this republish sent no second status broadcast.
        assertEquals("[Notworking]", statusBroadcasts().toString());
    }

    @Test
    public void travelChangeReachesTheAppOnly() {
        List<String> received = new ArrayList<>();
        // The receiver is registered as not exported, so it only gets broadcasts sent from inside
        // the app.
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra(Broadcaster.KEY_travel));
            }
        }, new IntentFilter(Broadcaster.ACTION_CURRENT_TRAVEL_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
        Broadcaster.notifyCurrentTravelChanged(Travel.fromJson("{\"id\":5}"));
        // Idling the main looper delivers the broadcast to the receiver before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent has the app's own package set, which keeps its delivery inside
        // the app.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    @Test
    public void recreatedServiceGetsFreshHandlers() {
        // The first service clears what earlier tests left; the second is stopped before any client asked it anything.
        Robolectric.buildService(UpdaterService.class).create().destroy();
        ServiceController<UpdaterService> first = Robolectric.buildService(UpdaterService.class).create();
        // The watcher is taken from the first service just before that service is destroyed.
        StateWatcher watcher = StateWatcher.getInstance(first.get());
        first.destroy();

        UpdaterService second = Robolectric.buildService(UpdaterService.class).create().get();
        // A different instance for the second service shows that destroy dropped the one kept for
        // the first.
        assertNotSame(watcher, StateWatcher.getInstance(second));
        // The test passes only if this call completes without throwing on handlers that no client
        // has used yet.
        NotificationHandler.getInstance(second).onLocationProviderChanged(true);
    }
}
