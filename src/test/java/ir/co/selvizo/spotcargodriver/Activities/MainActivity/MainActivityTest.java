/*
 * Checks MainActivity against the fake server in AppTestBase. It covers startup reporting of the
 * push token and support number, tab switching in the shared frameLayout, and the new-cargo
 * notification toggle with its hint that can be silenced. It also covers surviving a malformed
 * update notice, the redirect for a logged-out driver and the double-back exit. Every test except
 * the logged-out one calls logIn before startMain. waitUntil guards each step whose result arrives
 * later from the server.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.co.selvizo.spotcargodriver.Activities.Authentication.LoginActivity;
import ir.co.selvizo.spotcargodriver.Activities.Filter.FilterFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.IncomeFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment.TotalCargoesFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment.MyCargoesFragment;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.ProfileFragment.ProfileFragment;
import ir.co.selvizo.spotcargodriver.Activities.SendDocument.DocumentsTransitsActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** J7 main shell, J8 new-cargo notifications, J9 push token. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /** The last hint dialog shown (the please-wait dialog of the request may come after it). */
    static Dialog hintDialog() {
        // Scans every dialog shown so far and keeps the last one that holds txt_message, so a
        // later please-wait dialog without that view does not replace it. A result of null means
        // no hint has appeared.
        Dialog hint = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.txt_message) != null)
                hint = dialog;
        return hint;
    }

    static int iconOf(ImageButton button) {
        // Reads back the drawable resource id the button's image was created from, so icons can be
        // compared as R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainShellOpensTabsAndDocumentsStoresSupportNumberAndSendsPushToken() throws Exception {
        SharedPreferences prefs = logIn();
        MainActivity activity = startMain().get();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The server-side pushToken for PHONE and the stored supportNumber both appear some time
        // after launch, so each is polled; the stored pushToken is checked only after the server
        // already has it.
        waitUntil(() -> token.equals(server.driverState(PHONE).get("pushToken").getAsString()));
        waitUntil(() -> "02188776655".equals(prefs.getString("supportNumber", null)));
        assertEquals(token, prefs.getString("pushToken", null));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof TotalCargoesFragment);
        // tabs and fragments are parallel arrays: clicking tabs[i] must leave fragments[i] in
        // frameLayout. The cargoes tab comes last, so the toolbar title checked after the loop
        // belongs to the total-cargoes list.
        int[] tabs = {R.id.tab_my_cargoes, R.id.tab_accounting, R.id.tab_profile, R.id.tab_filter, R.id.tab_cargoes};
        Class<?>[] fragments = {MyCargoesFragment.class, IncomeFragment.class, ProfileFragment.class,
                FilterFragment.class, TotalCargoesFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // The condition is already true, so this step serves only to give pending work a turn
            // before the fragment is read.
            waitUntil(() -> true);
            assertSame(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getClass());
        }
        assertEquals(activity.getString(R.string.totalCargoes), text(activity, R.id.PublicTitle_toolbar));

        activity.findViewById(R.id.Btn_doc).performClick();
        assertEquals(DocumentsTransitsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void notificationIconShowsServerStateTogglesItAndHintCanBeSilenced() throws Exception {
        SharedPreferences prefs = logIn();
        MainActivity activity = startMain().get();
        ImageButton icon = activity.findViewById(R.id.PublicLeft_icon_id);
        // stored startState is false; the server says notifications are on
        waitUntil(() -> iconOf(icon) == R.drawable.ic_start_notif);

        icon.performClick();
        // The icon flips as soon as it is clicked, before the server answers; the server flag and
        // the startState preference follow later and are polled.
        assertEquals(R.drawable.ic_stop_notif, iconOf(icon));
        waitUntil(() -> !server.driverState(PHONE).get("notificationActive").getAsBoolean());
        waitUntil(() -> prefs.contains("startState"));
        assertFalse(prefs.getBoolean("startState", true));
        Dialog hint = hintDialog();
        assertEquals("دریافت اعلان بارهای جدید خاموش شد", text(hint, R.id.txt_message));
        ((CheckBox) hint.findViewById(R.id.helperStart_checkbox)).setChecked(true);
        hint.findViewById(R.id.helperSt_OK_btn).performClick();
        assertFalse(hint.isShowing());
        assertEquals("true", prefs.getString("helperChecked", null));

        icon.performClick();
        assertEquals(R.drawable.ic_start_notif, iconOf(icon));
        waitUntil(() -> server.driverState(PHONE).get("notificationActive").getAsBoolean());
        waitUntil(() -> prefs.getBoolean("startState", false));
        // The same dialog object is still the latest hint, meaning no new hint was shown when
        // switching back on after it was silenced.
        assertSame(hint, hintDialog());
    }

    @Test
    public void anUpdateNoticeThatDoesNotParseShowsNothing() throws Exception {
        logIn();
        MainActivity activity = startMain().get();
        // Lets the startup requests finish against the normal server before every later call is
        // answered with an empty object.
        waitUntil(() -> true);
        HttpServer notices = answerEveryCallWith("{}");  // the notice request gets an empty object
        // Calls the notice request directly with the activity's own response handler. An empty
        // JSON object gives no notice, and the test only requires that the activity keeps running.
        activity.getNotification(activity, activity.getNotificationResponse).start(null);
        waitForReplies();
        // Stops this extra server once its replies are in, so it answers nothing after this point.
        notices.stop(0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedOutDriverGoesToLoginAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity loggedOut = startMain().get();
        assertTrue(loggedOut.isFinishing());
        List<String> started = new ArrayList<>();
        // Collects the class names of all started intents, skipping those without a component, so
        // LoginActivity should be the only screen left.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted())
            if (intent.getComponent() != null)  // not the location permission prompt
                started.add(intent.getComponent().getClassName());
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), started);

        logIn();
        MainActivity activity = startMain().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitWithDoubleClick), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Idling 2100 ms passes the two-second window, so the next press counts as a first press
        // again and shows the toast instead of leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Idling 1500 ms stays inside the window opened by the previous press, so the third press
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
