/*
 * Base class for the transit tests. Before each test a driver is logged in and the main looper's
 * clock is moved on three seconds; statusOf then reads a transit's status back from the server's
 * transitState JSON.
 */
package ir.co.selvizo.spotcargodriver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;

import java.time.Duration;

/**
 * For the transit jobs: a logged-in driver (seed driver with plate 701) whose transits are put at a
 * given status with transitAt.
 */
public abstract class TransitTestBase extends AppTestBase {

    @Before
    public void loggedIn() {
        logIn();
        // A phone's clock has run since boot; the screens ignore taps in their first 1.5-2 s of it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    protected int statusOf(String transitId) {
        return server.transitState(transitId).get("status").getAsInt();
    }
}
