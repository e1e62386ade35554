/*
 * Checks that once the server answers every API call with status 409, opening the main screen
 * starts AlertUpDateActivity as a new, cleared task. That screen must show a dialog that cannot be
 * cancelled and carries the Deprecate_App text. A later 409 from AccountDetailActivity must start
 * nothing more. DeprecatePolicy's static instance is cleared by reflection before and after each
 * test, so one test's policy cannot carry over into the next.
 */
package ir.taltelin.spotbaselib.Managers.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment.AccountDetailActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.taltelin.spotbaselib.Activities.BaseActivity.AlertUpDateActivity;
import ir.taltelin.spotbaselib.R;

/** J31: an answer with status 409 opens the update screen. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest extends AppTestBase {

    /** The policy is process-wide (the real process ends on the update screen); each test starts a fresh one. */
    @Before
    @After
    public void freshPolicy() throws Exception {
        // The private static field deprecatePolicy is reached by name; renaming it makes this fail
        // with NoSuchFieldException.
        Field instance = DeprecatePolicy.class.getDeclaredField("deprecatePolicy");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anAnswerWithStatus409AtTheMainScreenOpensTheUpdateScreenOnce() throws Exception {
        logIn();
        // From here on every /Api call answers 409, whatever its path.
        server.setDeprecated(true);
        // The main screen's first request is made with the application context; its 409 must not
        // keep the screen's own 409s from opening the update screen.
        startMain();
        Intent next = waitForStart(AlertUpDateActivity.class);
        // Both flags exactly, so the update screen replaces the whole task stack instead of
        // opening on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        AlertUpDateActivity update = launch(next);
        // getLatestDialog gives the dialog shown most recently. The cast holds only if the update
        // screen shows an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(update.getString(R.string.Deprecate_App), text(dialog, android.R.id.message));
        assertFalse(shadowOf(dialog).isCancelable());

        // While that screen is pending, another 409 opens nothing more.
        AccountDetailActivity again = launch(new Intent(app, AccountDetailActivity.class).putExtra("wayBill", "5001"));
        String error = again.getString(R.string.ErrorGettingFromServer);
        // Once its 409 has been handled, the account screen shows ErrorGettingFromServer in its
        // origin field; the test waits for that text to know the request has finished.
        waitUntil(() -> text(again, ir.spotbar.api.R.id.AccDetailsOrigin).equals(error));
        // Only the main screen's location permission request may follow.
        for (Intent started = nextStarted(); started != null; started = nextStarted())
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
    }
}
