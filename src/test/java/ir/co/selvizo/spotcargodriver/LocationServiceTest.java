/*
 * Checks that MainActivity starts LocationService for a logged-in driver who has granted location
 * permissions, that the service runs in the foreground with its notification, and that each fix
 * reaches the fake server's record for the driver. It also checks that with isLocationOn false the
 * service is not started, and that a fix arriving while isUserLoggedIn is false is dropped rather
 * than kept. fix() stands in for Google Play services by calling the service's locationCallback
 * directly; server.driverState(PHONE) reads what the fake backend holds.
 */
package ir.co.selvizo.spotcargodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** J29: location reports by LocationService. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends AppTestBase {

    /** Google Play services' part: a fused location fix handed to the callback the service registered. */
    private static void fix(LocationService service, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The callback is read from the service, so the service must be built before the first
        // fix; no real location client is involved.
        service.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    @Test
    public void mainActivityStartsTheServiceThatSendsEachFix() {
        logIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        startMain();
        assertTrue(startedServices().contains(LocationService.class.getName()));

        // Robolectric only records a service start, so the service is built and started by hand to
        // check what it does.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is identified by id 1234 and posted on the
        // LocationServiceChannel channel.
        assertEquals(1234, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("LocationServiceChannel", notification.getChannelId());
        assertEquals("Location Service", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Collecting location data", notification.extras.getString(Notification.EXTRA_TEXT));

        fix(service, 35.6892, 51.389);
        // The upload happens off the test thread, so the test polls until lastLocation is set.
        waitUntil(() -> !server.driverState(PHONE).get("lastLocation").isJsonNull());
        JsonObject last = server.driverState(PHONE).getAsJsonObject("lastLocation");
        assertEquals(35.6892, last.get("latitude").getAsDouble(), 1e-9);
        assertEquals(51.389, last.get("longitude").getAsDouble(), 1e-9);
        // Besides the coordinates, the report must carry the vehicle id "701".
        assertEquals("701", last.get("vehicleId").getAsString());
    }

    @Test
    public void switchedOffOrLoggedOutSendsNothing() {
        SharedPreferences prefs = logIn();
        // commit writes synchronously, so MainActivity already reads false when it starts.
        prefs.edit().putBoolean("isLocationOn", false).commit();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        startMain();
        assertFalse(startedServices().contains(LocationService.class.getName()));

        // A fix while logged out is dropped; the next one, after logging in again, is the only one sent.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        // Trace: the fix at 32.6539 arrives while logged out, the one at 29.5918 after logging in
        // again.
        prefs.edit().putBoolean("isUserLoggedIn", false).commit();
        fix(service, 32.6539, 51.666);
        prefs.edit().putBoolean("isUserLoggedIn", true).commit();
        fix(service, 29.5918, 52.5837);
        waitUntil(() -> !server.driverState(PHONE).get("lastLocation").isJsonNull());
        // Waiting for lastLocation alone cannot show that the first fix was never sent. A
        // locations array with one entry, at latitude 29.5918, shows it was dropped rather than
        // queued.
        JsonArray locations = server.driverState(PHONE).getAsJsonArray("locations");
        assertEquals(1, locations.size());
        assertEquals(29.5918, locations.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }
}
