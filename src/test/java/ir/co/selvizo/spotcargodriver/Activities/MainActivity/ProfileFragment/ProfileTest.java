package ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment;

import static ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeTest.accept;
import static ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeTest.logIn;
import static ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeTest.openTab;
import static ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeTest.persian;
import static ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The driver allowed location and the GPS is on. */
    @Before
    public void locationAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private MainActivity openProfile() {
        MainActivity main = openTab(R.id.tab_profile);
        waitUntil(() -> main.findViewById(R.id.driverName) != null && text(main, R.id.driverName).equals("رضا محمدی"));
        while (shadowOf(app).getNextStartedService() != null) ;
        return main;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void profileComesFromTheServerAndTheLocationSwitchStopsAndStartsTheService() throws Exception {
        // One finished trip.
        String transit = accept(server, logIn(server), "101");
        server.setTransitStatus(transit, 17);
        server.settleTransit(transit);
        MainActivity main = openProfile();
        assertEquals("۴", text(main, R.id.txt_point));
        assertEquals("۱", text(main, R.id.txt_complete));
        Switch location = main.findViewById(R.id.idSwitch);
        assertTrue(location.isChecked());

        // Switching off warns first; "back" keeps it on.
        location.performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("پذیرش نزدیکترین بارها برای شما غیرفعال میشود"));
        assertFalse(shadowOf(dialog()).isCancelable());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> location.isChecked());
        assertTrue(prefs.getBoolean("isLocationOn", false));
        assertNull(shadowOf(app).getNextStoppedService());
        while (shadowOf(app).getNextStartedService() != null) ;

        // "Stop service" turns it off and stops the location service.
        location.performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !location.isChecked());
        assertFalse(prefs.getBoolean("isLocationOn", true));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Switching on again starts it.
        location.performClick();
        waitUntil(() -> location.isChecked());
        assertTrue(prefs.getBoolean("isLocationOn", false));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logoutAfterConfirmationClearsTheStoredDriverAndReturnsToLogin() throws Exception {
        logIn(server);
        MainActivity main = openProfile();

        main.findViewById(R.id.logOutLin).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(main.getString(R.string.LogOutConfirmation), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !dialog().isShowing());
        assertTrue(prefs.getBoolean("isUserLoggedIn", false));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.logOutLin).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(main::isFinishing);
        assertFalse(prefs.contains("isUserLoggedIn"));
        assertFalse(prefs.contains("deviceID"));
        assertFalse(prefs.contains("devicePassword"));
        assertFalse(prefs.contains("vehicleId"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void profileDetailsShowTheDriverAndThePlateLinkOpensPlateChoice() throws Exception {
        logIn(server);
        MainActivity main = openProfile();
        main.findViewById(R.id.userInfo_layout).performClick();
        ProfileInfoActivity info = launch(nextStarted());
        assertEquals("رضا محمدی", text(info, R.id.driverName));
        assertEquals("۰۹۱۲۱۱۱۱۱۱۱", text(info, R.id.driverPhoneNumber));
        assertEquals("۰۰۱۲۳۴۵۶۷۹", text(info, R.id.drivernationalCode));
        assertEquals("۱۲ایران۳۴۵ع۶۷", text(info, R.id.plateTitle));
        assertEquals("۴۰۱۲۳۴۵", text(info, R.id.smartCardVehicle));
        assertEquals("۲۱۵۴۳۲۱", text(info, R.id.smartCodeDriver));
        assertEquals("۱۳۹۵", text(info, R.id.buildYear));
        assertEquals("۱۰", text(info, R.id.wheelsCount));
        assertEquals("-", text(info, R.id.tankerType));
        assertEquals("ملت", text(info, R.id.bankName));
        assertEquals("IR" + persian("120120000000001234567890"), text(info, R.id.shabaNumber));
        assertEquals("تهران، خیابان آزادی، پلاک ۱۲", text(info, R.id.driverAddress));

        info.findViewById(R.id.plateChange).performClick();
        assertEquals(ChoosePlateActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inviteShowsTheCodeCopiesItAndSharesTheInvitation() throws Exception {
        logIn(server);
        MainActivity main = openProfile();
        main.findViewById(R.id.userInvite_layout).performClick();
        ProfileInviteActivity invite = launch(nextStarted());
        assertEquals("۰۹۱۲۱۱۱۱۱۱۱", text(invite, R.id.inviteCode));
        assertEquals("۱۰۰ امتیاز", text(invite, R.id.invite_drivers));
        assertEquals("۲۰۰۰ امتیاز", text(invite, R.id.invite_owners));

        invite.findViewById(R.id.inviteCode).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("۰۹۱۲۱۱۱۱۱۱۱", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitUntil(() -> invite.getString(R.string.copy).equals(ShadowToast.getTextOfLatestToast()));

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
            assertTrue(message.contains("کد معرف:\n09121111111\n"));
        }
    }
}
