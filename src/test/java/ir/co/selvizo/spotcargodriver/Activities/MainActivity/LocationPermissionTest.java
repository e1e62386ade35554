/*
 * Drives MainActivity's location permission prompts under Robolectric, from the fine-location
 * request made at launch, through the background explanation dialog, to the background request,
 * and checks when LocationService gets started. Both tests call logIn before startMain. In the
 * second test the grant made after the first launch carries into the second launch.
 * backgroundExplanation and serviceStarted are the shared checks the tests make after each answer.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.co.selvizo.spotcargodriver.LocationService;
import ir.spotbar.api.R;

/** J30: the location permission prompts of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest extends AppTestBase {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    /**
     * Takes the newest AlertDialog, so it must run right after the step that should open the
     * explanation. It fails unless that dialog is showing, cannot be cancelled and carries the
     * askForBackgroundPermission text, then returns it so its buttons can be pressed.
     */
    private static AlertDialog backgroundExplanation(MainActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.askForBackgroundPermission), text(dialog, android.R.id.message));
        return dialog;
    }

    private static boolean serviceStarted() {
        return startedServices().contains(LocationService.class.getName());
    }

    @Test
    public void asksForLocationThenBackgroundAndStartsTheService() {
        logIn();
        MainActivity activity = startMain().get();
        // Request code 1 belongs to the fine-location request made at launch and the background
        // request later uses 2, which is how the test tells the two prompts apart.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(serviceStarted());

        assertArrayEquals(new String[]{FINE}, answer(activity, true));
        AlertDialog dialog = backgroundExplanation(activity);
        // The service already runs once fine location is granted, before background location is
        // answered.
        assertTrue(serviceStarted());
        assertEquals("متوجه شدم", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before reading the last request, because the background
        // request is expected only after the positive button dismisses it.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{BACKGROUND}, answer(activity, true));
        assertTrue(serviceStarted());
    }

    @Test
    public void refusalStartsNothingAndTheSettingsButtonOpensTheAppSettings() {
        logIn();
        MainActivity refused = startMain().get();
        // Refusing the first prompt must leave no dialog and no service.
        answer(refused, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(serviceStarted());

        // Fine location allowed earlier, background not: the explanation comes at once, and no service.
        grant(FINE);
        MainActivity activity = startMain().get();
        AlertDialog dialog = backgroundExplanation(activity);
        assertFalse(serviceStarted());
        assertEquals("برو به تنظیمات", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        while (nextStarted() != null) ;
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names the app's own package, so the settings page opened is this app's
        // details page.
        assertEquals("package:ir.spotbar.api", settings.getDataString());
    }
}
