package ir.co.selvizo.spotcargodriver.Services.Updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.co.selvizo.spotcargodriver.Activities.BaseActivity.BaseActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.co.selvizo.spotcargodriver.Services.Updater.handlers.Broadcaster;

/** S2: MainActivity starts and binds UpdaterService on resume and unbinds on pause; the service broadcasts its status. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterServiceTest extends AppTestBase {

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
        assertEquals("ir.spotbar.api.ACTION_UPDATER_SERVICE_STATUS_CHANGED", Broadcaster.ACTION_UPDATER_SERVICE_STATUS_CHANGED);
        assertEquals("[Notworking]", statusBroadcasts().toString());
        UpdaterService.UpdaterServiceBinder binder = (UpdaterService.UpdaterServiceBinder) service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdaterService.class), binder);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedServices().contains(UpdaterService.class.getName()));
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        assertEquals(1, bound.size());
        BaseActivity.UpdaterServiceConnection connection = (BaseActivity.UpdaterServiceConnection) bound.get(0);
        waitUntil(connection::isConnected);
        assertSame(binder, connection.getBinder());
        assertEquals(UpdaterService.Status.Notworking, connection.getBinder().getUpdaterServiceStatus());
        assertEquals(0, connection.getBinder().getNextUpdateRetryTime());

        main.pause();
        assertFalse(connection.isConnected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertSame(connection, shadowOf(app).getUnboundServiceConnections().get(0));
        main.resume();
        waitUntil(connection::isConnected);
        assertEquals(Collections.singletonList(connection), shadowOf(app).getBoundServiceConnections());

        // Nothing sets a current user, so the state watcher never updates: the status stays Notworking.
        service.onStartCommand(new Intent(app, UpdaterService.class).setAction(UpdaterService.ACTION_REPUBLISH), 0, 2);
        assertEquals("[Notworking]", statusBroadcasts().toString());
    }
}
