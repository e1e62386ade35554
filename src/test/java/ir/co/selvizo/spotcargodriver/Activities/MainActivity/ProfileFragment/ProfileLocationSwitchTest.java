/*
 * Tests the profile tab's location switch after the launch-time permission prompt was refused and
 * the GPS provider is off. Clicking the switch must leave it off and open the location source
 * settings, and the next request to answer is for fine location. Granting that shows the
 * background explanation and starts LocationService, and the background request follows the
 * explanation's positive button.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.co.selvizo.spotcargodriver.LocationService;
import ir.spotbar.api.R;

/** J30: the profile tab's location switch asks for the location permissions and starts LocationService once they are given. */
@RunWith(RobolectricTestRunner.class)
public class ProfileLocationSwitchTest extends AppTestBase {

    private static final String LOCATION_SERVICE = LocationService.class.getName();

    /**
     * Clicks the profile tab and waits for the switch, since the fragment's views exist only once
     * its transaction has run.
     */
    private static Switch openProfile(MainActivity activity) {
        activity.findViewById(R.id.tab_profile).performClick();
        waitUntil(() -> activity.findViewById(R.id.idSwitch) != null);
        return activity.findViewById(R.id.idSwitch);
    }

    /**
     * Presses one dialog button and waits for the dialog to close, so any request the button
     * triggers is in place before the caller answers it.
     */
    private static AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitUntil(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void switchAsksForLocationThenBackgroundAndOpensGpsSettingsWhenOff() {
        logIn();
        MainActivity activity = startMain().get();
        // Refuses the prompt made at launch, so the switch is used without permission.
        answer(activity, false);
        Switch locationSwitch = openProfile(activity);
        // With the GPS provider off, the click below is expected to open the location settings.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        while (nextStarted() != null) ;

        // Without permission the switch springs back off at once, inside its own listener, so no
        // warning comes; the GPS being off opens its settings.
        locationSwitch.performClick();
        assertFalse(locationSwitch.isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        boolean gpsSettings = false;
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted())
            gpsSettings |= Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(intent.getAction());
        assertTrue(gpsSettings);
        // The result is discarded; the call is made only for its effect, before the grant.
        startedServices();

        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, answer(activity, true));
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.askForBackgroundPermission), text(explanation, android.R.id.message));
        assertTrue(startedServices().contains(LOCATION_SERVICE));
        // The positive button leads to the background request answered on the next line.
        click(explanation, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, answer(activity, true));
        assertTrue(startedServices().contains(LOCATION_SERVICE));
    }
}
