package ir.co.selvizo.spotcargodriver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ir.taltelin.spotbaselib.Controllers.Travel.ChangeTravelTimeStatus;

/**
 * For the transit jobs: a logged-in driver (seed driver with plate 701) and transits put at a
 * given status the way the driver and the operator get them there.
 */
public abstract class TransitTestBase extends AppTestBase {

    protected static final String PHONE = "09121111111";
    protected Application app;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        JsonObject device = server.issueDevice(PHONE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("isUserLoggedIn", true)
                .putString("deviceID", device.get("deviceId").getAsString())
                .putString("devicePassword", device.get("devicePassword").getAsString())
                .putString("vehicleId", "701")
                .commit();
        // A phone's clock has run since boot; the screens ignore taps in their first 1.5-2 s of it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The driver accepts the carriage offer (as its details screen does); the operator then puts the transit at status. */
    protected String transitAt(String carriageId, int status) {
        int before = transits().size();
        new ChangeTravelTimeStatus(app, carriageId, 0, "سیمان").start(null);
        waitUntil(() -> transits().size() > before);
        String id = transits().get(before).getAsJsonObject().get("id").getAsString();
        server.setTransitStatus(id, status);
        return id;
    }

    protected JsonArray transits() {
        return server.driverState(PHONE).getAsJsonArray("transits");
    }

    protected int statusOf(String transitId) {
        return server.transitState(transitId).get("status").getAsInt();
    }

    /** Lets the taps' double-tap guards (1.5 s, 2 s) pass. */
    protected static void pause() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
    }
}
