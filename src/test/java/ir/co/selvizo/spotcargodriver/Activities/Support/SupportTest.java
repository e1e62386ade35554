/*
 * Covers the two ways a driver reaches support, both ending in a message stored under
 * supportMessages in the server's record for PHONE. The first test opens CustomSupportActivity
 * from the profile tab and checks an empty send, an offline send and a real send. The second test
 * opens SupportActivity directly on top of the main screen, checks its six rows, the dial row, and
 * a topic row that opens SendMessageActivity. Both tests call logIn first, because openTab needs
 * the stored device and plate.
 */
package ir.co.selvizo.spotcargodriver.Activities.Support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** J27 support message from the profile, J28 support topics (SupportActivity: nothing starts it, opened directly). */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTestBase {

    /**
     * This is the success toast both send screens show; tests poll for it because it comes after
     * the server's reply.
     */
    private static final String SENT = "پیام شما با موفقیت ارسال شد";

    private JsonArray messages() {
        // This is read fresh on each call, so the sizes checked later reflect the server at that
        // moment.
        return server.driverState(PHONE).getAsJsonArray("supportMessages");
    }

    @Test
    public void aTypedMessageReachesTheServerAndAnEmptyOrOfflineOneSendsNothing() throws Exception {
        logIn();
        MainActivity main = openTab(R.id.tab_profile).get();
        // The profile tab is built after the click, so the test polls until supportLin exists.
        waitUntil(() -> main.findViewById(R.id.supportLin) != null);
        main.findViewById(R.id.supportLin).performClick();
        CustomSupportActivity support = launch(nextStarted());

        pause();
        // A send with an empty message must show no toast and keep the screen open; waitUntil with
        // a condition that is always true runs the looper once so that any reply would be handled.
        support.findViewById(R.id.Btn_send).performClick();
        waitUntil(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(support.isFinishing());

        EditText message = support.findViewById(R.id.support_title);
        message.setText("بار در مبدا آماده نبود");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pause();
        support.findViewById(R.id.Btn_send).performClick();
        // The offline toast is checked without waiting, so it must come before any request is
        // made.
        assertEquals(support.getString(R.string.Error_InternetNotAvailable), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        pause();
        support.findViewById(R.id.Btn_send).performClick();
        // After the network is restored, the same text is sent; success both toasts and finishes
        // the screen.
        waitUntil(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(support.isFinishing());
        assertEquals(1, messages().size());
        JsonObject sent = messages().get(0).getAsJsonObject();
        assertEquals("بار در مبدا آماده نبود", sent.get("description").getAsString());
        // The message text goes as description, and this screen sends the title as the number 21.
        assertEquals(21, sent.get("title").getAsInt());
    }

    @Test
    public void aTopicIsSentToTheServerAndTheCallRowDialsTheStoredSupportNumber() throws Exception {
        logIn();
        // The main screen stores the support number the server gives.
        MainActivity main = openTab(R.id.tab_profile).get();
        // SupportActivity is launched on an explicit intent, because no screen starts it.
        SupportActivity topics = launch(new Intent(main, SupportActivity.class));
        RecyclerView list = topics.findViewById(R.id.supporting_recycler);
        String[] rows = {"چه مشکلی دارید؟", "رسید سفر را می خواهم", "مشکلی در حمل بار دارم", "مشکلی با هزینه سفر دارم",
                "مشکل شما در لیست بالا نبود؟", "تماس با پشتیبانی"};
        // All six rows are checked in order, since later taps rely on the positions 0, 2 and 5.
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], text(row(list, i), R.id.supportItem));

        // The first row is a heading, and tapping it must start nothing.
        row(list, 0).findViewById(R.id.main_support_layout).performClick();
        assertNull(nextStarted());

        // The last row dials the support number that the main screen stored from the server's
        // reply.
        row(list, 5).findViewById(R.id.main_support_layout).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());

        // A topic row passes its own text on, and SendMessageActivity shows it as the title and
        // sends it as description without any typing.
        row(list, 2).findViewById(R.id.main_support_layout).performClick();
        SendMessageActivity send = launch(nextStarted());
        assertEquals("مشکلی در حمل بار دارم", text(send, R.id.support_title_tv));
        pause();
        send.findViewById(R.id.Btn_send).performClick();
        waitUntil(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isFinishing());
        assertEquals(1, messages().size());
        assertEquals("مشکلی در حمل بار دارم", messages().get(0).getAsJsonObject().get("description").getAsString());
    }
}
