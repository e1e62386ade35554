/*
 * Checks that the internet and GPS availability prompts on two screens follow the device state.
 * openScreens launches one screen of each kind, and both stay open together. network fakes a
 * connectivity change through the Robolectric shadow and the system broadcast. expect polls every
 * open screen until both prompts reach the wanted visibility. Each test sets the login, the
 * location permission and the GPS provider before it opens the screens.
 */
package ir.co.selvizo.spotcargodriver.Activities.BaseActivity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.AccountDetailActivity;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment.ProfileInviteActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** J33 connection and GPS prompts on screens built on BaseActivity and BaseColorActivity. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityPromptsTest extends AppTestBase {

    /**
     * Both managers come from the application, and the tests change them only through their
     * Robolectric shadows.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * The extras are the values each screen reads when it starts; the returned array is what every
     * later expect call checks.
     */
    private Activity[] openScreens() throws Exception {
        return new Activity[]{
                launch(new Intent(app, AccountDetailActivity.class).putExtra("wayBill", "5001")),
                launch(new Intent(app, ProfileInviteActivity.class).putExtra("shortCode", PHONE).putExtra("userName", "رضا محمدی"))};
    }

    /** What Android does when the network goes or comes back. */
    private void network(boolean connected) {
        // The arguments are the detailed state, the mobile network type, subtype 0, available, and
        // the coarse state; both states follow connected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        // The broadcast tells listening screens that connectivity changed; setting the active info
        // alone only affects later queries.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns false at the first screen where either prompt differs, so the wait ends only when
     * every screen matches both values; internet and gps are View visibility constants.
     */
    private static void expect(Activity[] screens, int internet, int gps) {
        waitUntil(() -> {
            for (Activity screen : screens)
                if (screen.findViewById(R.id.prompt_internetAvailability).getVisibility() != internet
                        || screen.findViewById(R.id.prompt_gpsAvailability).getVisibility() != gps)
                    return false;
            return true;
        });
    }

    @Test
    public void promptsShowWhileTheNetworkOrTheGpsIsOffAndGoWhenItIsBack() throws Exception {
        logIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity[] screens = openScreens();
        // Logged in, permission granted and GPS on: neither screen shows a prompt.
        expect(screens, View.GONE, View.GONE);

        network(false);
        expect(screens, View.VISIBLE, View.GONE);
        network(true);
        expect(screens, View.GONE, View.GONE);

        // Unlike the network changes, the GPS change is made without any broadcast from the test.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        expect(screens, View.GONE, View.VISIBLE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        expect(screens, View.GONE, View.GONE);
    }

    @Test
    public void withoutLocationPermissionTheGpsCountsAsOffAndALoggedOutUserSeesNoPrompt() throws Exception {
        logIn();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Without a fine-location grant the GPS counts as off, though the provider is enabled.
        expect(openScreens(), View.GONE, View.VISIBLE);

        // commit writes synchronously, so the screens opened next see the user as logged out.
        prefs().edit().putBoolean("isUserLoggedIn", false).commit();
        network(false);
        Activity[] screens = openScreens();
        waitUntil(() -> true);
        // The network is off, yet no prompt shows, because the user is logged out.
        expect(screens, View.GONE, View.GONE);
    }
}
