/*
 * Covers the profile tab and the screens it opens: details from the server, the location switch,
 * logout, the profile details screen and the invite screen. The switch stops and starts
 * LocationService and asks for confirmation before turning off, and logout clears the stored
 * credentials. Every test starts logged in, with location allowed and the GPS on, through
 * loggedInWithLocation. openProfile is the entry point for tests that need the profile loaded, and
 * dialog reads back whichever AlertDialog was shown last.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment;

import static ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeTest.persian;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Switch;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ir.co.selvizo.spotcargodriver.Activities.Authentication.ChoosePlateActivity;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.LoginActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.co.selvizo.spotcargodriver.LocationService;
import ir.spotbar.api.R;

/** J24 profile tab (profile, location switch, logout), J25 profile details, J26 invite friends. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    /** A logged-in driver who allowed location, with the GPS on. */
    @Before
    public void loggedInWithLocation() {
        logIn();
        locationAllowed();
    }

    private MainActivity openProfile() {
        MainActivity main = openTab(R.id.tab_profile).get();
        // Polls for the name the server returns, as the field fills in only after the reply. The
        // startedServices call after it is made for its effect, and its result is dropped.
        waitUntil(() -> main.findViewById(R.id.driverName) != null && text(main, R.id.driverName).equals("رضا محمدی"));
        startedServices();
        return main;
    }

    private static AlertDialog dialog() {
        // Casts the latest dialog, which is null when none has been shown; the waits below allow
        // for that.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void profileComesFromTheServerAndTheLocationSwitchStopsAndStartsTheService() throws Exception {
        // One finished trip.
        server.settleTransit(transitAt("101", 17));
        MainActivity main = openProfile();
        // Points and completed trips are shown in Persian digits, and the single settled transit
        // counts as one completed trip.
        assertEquals("۴", text(main, R.id.txt_point));
        assertEquals("۱", text(main, R.id.txt_complete));
        Switch location = main.findViewById(R.id.idSwitch);
        assertTrue(location.isChecked());

        // Switching off warns first; "back" keeps it on.
        location.performClick();
        // Turning the switch off is not immediate: a warning that cannot be cancelled opens first.
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("پذیرش نزدیکترین بارها برای شما غیرفعال میشود"));
        assertFalse(shadowOf(dialog()).isCancelable());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button puts the switch back on, leaves isLocationOn true and stops no
        // service.
        waitUntil(() -> location.isChecked());
        assertTrue(prefs().getBoolean("isLocationOn", false));
        assertNull(shadowOf(app).getNextStoppedService());
        // The result is discarded; the call is made before the service is stopped and started
        // again.
        startedServices();

        // "Stop service" turns it off and stops the location service.
        location.performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !location.isChecked());
        assertFalse(prefs().getBoolean("isLocationOn", true));
        // Confirming stops LocationService, which is read from the app's queue of stopped
        // services.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Switching on again starts it.
        location.performClick();
        // No warning appears on the way back on, and LocationService is started straight away.
        waitUntil(() -> location.isChecked());
        assertTrue(prefs().getBoolean("isLocationOn", false));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void leavingTheProfileBeforeItsDetailsComeIsNoCrash() {
        leaveTabBeforeItsAnswer(startMain().get(), R.id.tab_profile, R.id.driverName);
    }

    @Test
    public void anUnreadableProfileLeavesTheTabAsItWas() throws Exception {
        // Every call gets a profile object with no fields, and the test only requires that the
        // activity keeps running; waitForReplies lets those replies arrive before the server is
        // stopped.
        HttpServer fake = answerEveryCallWith("{\"profile\":{}}");
        MainActivity main = openTab(R.id.tab_profile).get();
        waitForReplies();
        fake.stop(0);
        assertFalse(main.isFinishing());
    }

    @Test
    public void gpsTurnedOffWhileAwayOnlyTurnsTheSwitchOffOnReturn() {
        ActivityController<MainActivity> controller = openTab(R.id.tab_profile);
        waitUntil(() -> controller.get().findViewById(R.id.idSwitch) != null);
        Switch location = controller.get().findViewById(R.id.idSwitch);
        assertTrue(location.isChecked());
        while (nextStarted() != null) ;
        // The GPS is turned off while the driver is away; coming back only shows the switch off.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A pause and resume with the provider off must uncheck the switch without a dialog or a
        // started intent; emptying the queue above is what lets the null check mean that.
        controller.pause().resume();
        assertFalse(location.isChecked());
        assertNull(dialog());
        assertNull(nextStarted());
    }

    @Test
    public void logoutAfterConfirmationClearsTheStoredDriverAndReturnsToLogin() throws Exception {
        MainActivity main = openProfile();

        main.findViewById(R.id.logOutLin).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(main.getString(R.string.LogOutConfirmation), shadowOf(dialog()).getMessage().toString());
        // The negative answer keeps the driver logged in and the activity open.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog().isShowing());
        assertTrue(prefs().getBoolean("isUserLoggedIn", false));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.logOutLin).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(main::isFinishing);
        // Logout removes these keys instead of setting them to false, so contains is what gets
        // checked.
        assertFalse(prefs().contains("isUserLoggedIn"));
        assertFalse(prefs().contains("deviceID"));
        assertFalse(prefs().contains("devicePassword"));
        assertFalse(prefs().contains("vehicleId"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout also stops LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void profileDetailsShowTheDriverAndThePlateLinkOpensPlateChoice() throws Exception {
        MainActivity main = openProfile();
        main.findViewById(R.id.userInfo_layout).performClick();
        // launch starts ProfileInfoActivity from the intent produced by the details row, and its
        // fields are expected in Persian digits.
        ProfileInfoActivity info = launch(nextStarted());
        assertEquals("رضا محمدی", text(info, R.id.driverName));
        assertEquals("۰۹۱۲۱۱۱۱۱۱۱", text(info, R.id.driverPhoneNumber));
        assertEquals("۰۰۱۲۳۴۵۶۷۹", text(info, R.id.drivernationalCode));
        assertEquals("۱۲ایران۳۴۵ع۶۷", text(info, R.id.plateTitle));
        assertEquals("۴۰۱۲۳۴۵", text(info, R.id.smartCardVehicle));
        assertEquals("۲۱۵۴۳۲۱", text(info, R.id.smartCodeDriver));
        assertEquals("۱۳۹۵", text(info, R.id.buildYear));
        assertEquals("۱۰", text(info, R.id.wheelsCount));
        // A dash fills the tanker-type field.
        assertEquals("-", text(info, R.id.tankerType));
        assertEquals("ملت", text(info, R.id.bankName));
        // shabaNumber keeps the IR prefix in Latin letters, while its digits are expected in the
        // form produced by persian.
        assertEquals("IR" + persian("120120000000001234567890"), text(info, R.id.shabaNumber));
        assertEquals("تهران، خیابان آزادی، پلاک ۱۲", text(info, R.id.driverAddress));

        info.findViewById(R.id.plateChange).performClick();
        assertEquals(ChoosePlateActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inviteShowsTheCodeCopiesItAndSharesTheInvitation() throws Exception {
        MainActivity main = openProfile();
        main.findViewById(R.id.userInvite_layout).performClick();
        ProfileInviteActivity invite = launch(nextStarted());
        // The invite code shows the same digits as the phone number on the details screen.
        assertEquals("۰۹۱۲۱۱۱۱۱۱۱", text(invite, R.id.inviteCode));
        assertEquals("۱۰۰ امتیاز", text(invite, R.id.invite_drivers));
        assertEquals("۲۰۰۰ امتیاز", text(invite, R.id.invite_owners));

        invite.findViewById(R.id.inviteCode).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long click copies the code exactly as displayed, Persian digits included, and confirms
        // it with the copy toast.
        assertEquals("۰۹۱۲۱۱۱۱۱۱۱", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitUntil(() -> invite.getString(R.string.copy).equals(ShadowToast.getTextOfLatestToast()));

        // Both share buttons must open a chooser that wraps a plain-text send intent.
        for (int button : new int[]{R.id.inviteDrivers, R.id.inviteOwners}) {
            invite.findViewById(button).performClick();
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            String message = share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(message.contains(invite.getString(R.string.introCode2) + " رضا محمدی"));
            assertTrue(message.contains("https://cargo-app.example/"));
            // In the shared text the code appears in Latin digits on a line of its own, unlike the
            // Persian-digit code on screen.
            assertTrue(message.contains("کد معرف:\n09121111111\n"));
        }
    }
}
