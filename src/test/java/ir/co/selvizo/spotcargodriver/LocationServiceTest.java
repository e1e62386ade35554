package ir.co.selvizo.spotcargodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cargoserver.CargoServer;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.Services.Updater.UpdaterService;

/** J29: location reports by LocationService. Also holds the helpers of the background-job tests. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends AppTestBase {

    public static final String PHONE = "09121111111";

    /** A driver who has logged in and chosen plate 701, as the sign-in jobs leave the stored values. */
    public static SharedPreferences logIn(CargoServer server) {
        JsonObject device = server.issueDevice(PHONE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("isUserLoggedIn", true)
                .putString("deviceID", device.get("deviceId").getAsString())
                .putString("devicePassword", device.get("devicePassword").getAsString())
                .putString("vehicleId", "701").putString("vehicleTitle", "12=345ع67")
                .putString("myLanguage", "fa").commit();
        return prefs;
    }

    /** Permissions the user allowed earlier. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The user's answer in the system permission dialog that the activity opened last, delivered
     * as Android does (an activity result of the dialog); returns the permissions it asked for.
     */
    public static String[] answer(Activity activity, boolean allow) {
        Intent dialog = null;
        for (ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult(); started != null;
             started = shadowOf(activity).getNextStartedActivityForResult())
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction()))
                dialog = started.intent;
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow)
            grant(names);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    /** Android's part: binding UpdaterService gives the binder that the created service hands out; then MainActivity opens. */
    public static ActivityController<MainActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        UpdaterService updater = Robolectric.buildService(UpdaterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdaterService.class),
                updater.onBind(new Intent()));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The class names of the services the app asked to start since the last call. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
            names.add(intent.getComponent().getClassName());
        return names;
    }

    /** Google Play services' part: a fused location fix handed to the callback the service registered. */
    private static void fix(LocationService service, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        service.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    @Test
    public void mainActivityStartsTheServiceThatSendsEachFix() {
        logIn(server);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        startMain();
        assertTrue(startedServices().contains(LocationService.class.getName()));

        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1234, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("LocationServiceChannel", notification.getChannelId());
        assertEquals("Location Service", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Collecting location data", notification.extras.getString(Notification.EXTRA_TEXT));

        fix(service, 35.6892, 51.389);
        waitUntil(() -> !server.driverState(PHONE).get("lastLocation").isJsonNull());
        JsonObject last = server.driverState(PHONE).getAsJsonObject("lastLocation");
        assertEquals(35.6892, last.get("latitude").getAsDouble(), 1e-9);
        assertEquals(51.389, last.get("longitude").getAsDouble(), 1e-9);
        assertEquals("701", last.get("vehicleId").getAsString());
    }

    @Test
    public void switchedOffOrLoggedOutSendsNothing() {
        SharedPreferences prefs = logIn(server);
        prefs.edit().putBoolean("isLocationOn", false).commit();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        startMain();
        assertFalse(startedServices().contains(LocationService.class.getName()));

        // A fix while logged out is dropped; the next one, after logging in again, is the only one sent.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        prefs.edit().putBoolean("isUserLoggedIn", false).commit();
        fix(service, 32.6539, 51.666);
        prefs.edit().putBoolean("isUserLoggedIn", true).commit();
        fix(service, 29.5918, 52.5837);
        waitUntil(() -> !server.driverState(PHONE).get("lastLocation").isJsonNull());
        JsonArray locations = server.driverState(PHONE).getAsJsonArray("locations");
        assertEquals(1, locations.size());
        assertEquals(29.5918, locations.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }
}
