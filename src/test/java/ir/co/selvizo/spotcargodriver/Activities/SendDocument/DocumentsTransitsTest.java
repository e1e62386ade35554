/*
 * Checks DocumentsTransitsActivity against transits that the server holds at chosen statuses.
 * Transits are created through transitAt, the activity is built directly with Robolectric, and
 * each test polls the list adapter or the empty prompt while replies arrive. One test maps each
 * listed status to the screen its button opens, one covers the empty prompt until a pull to
 * refresh brings rows, and one checks that the spinner shows again on resume.
 */
package ir.co.selvizo.spotcargodriver.Activities.SendDocument;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendEvacuationDocumentActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendLoadingDocumentActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendRoadBillDocumentActivity;
import ir.co.selvizo.spotcargodriver.TransitTestBase;
import ir.spotbar.api.R;

/** Documents to send (J14): the transits waiting for a driver's document, each with its button. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTransitsTest extends TransitTestBase {

    private DocumentsTransitsActivity open() {
        // setup runs create, start and resume, so the first load is already requested when the
        // activity is returned.
        return Robolectric.buildActivity(DocumentsTransitsActivity.class).setup().get();
    }

    @Test
    public void waitingTransitsEachOpenTheirDocumentScreen() {
        // These are parallel arrays: status i must open screens[i]; for example, status 14 opens
        // SendEvacuationDocumentActivity.
        int[] statuses = {5, 9, 14, 16, 8, 11};
        Class<?>[] screens = {SendLoadingDocumentActivity.class, SendRoadBillDocumentActivity.class, SendEvacuationDocumentActivity.class,
                SendEvacuationDocumentActivity.class, SendLoadingDocumentActivity.class, SendRoadBillDocumentActivity.class};
        String[] ids = new String[statuses.length];
        for (int i = 0; i < statuses.length; i++)
            ids[i] = transitAt(String.valueOf(101 + i), statuses[i]);
        // The transits at statuses 7 and 4 must be left out, since the list is expected to hold
        // exactly six rows.
        transitAt("107", 7);
        transitAt("108", 4);

        DocumentsTransitsActivity screen = open();
        assertTrue(screenText(screen).contains("مدارک نیازمند ارسال"));
        RecyclerView list = screen.findViewById(R.id.rv_transit_doc);
        waitUntil(() -> list.getAdapter().getItemCount() == statuses.length);

        // The list is newest first.
        for (int i = 0; i < statuses.length; i++) {
            // Rows are newest first, so transit i sits at position 5 - i; for example, i = 0
            // (status 5) is the last row, at position 5.
            int position = statuses.length - 1 - i;
            // pause lets the button's double-tap guard lapse between the clicks of successive
            // rows.
            pause();
            Button send = row(list, position).findViewById(R.id.Btn_state);
            assertEquals("ارسال مدارک", send.getText().toString());
            send.performClick();
            Intent next = nextStarted();
            assertEquals("status " + statuses[i], screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("travelID"));
            // The status travels as a string extra, beside the transit id under travelID.
            assertEquals(String.valueOf(statuses[i]), next.getStringExtra("Status"));
        }
    }

    @Test
    public void nothingToSendShowsThePromptUntilAPullBringsRows() throws Exception {
        // Statuses 7 and 10 are not listed at first, so the screen opens on its empty prompt.
        String loading = transitAt("101", 7);
        String roadBill = transitAt("102", 10);
        DocumentsTransitsActivity screen = open();
        View prompt = screen.findViewById(R.id.noContentPromptTransit_doc);
        RecyclerView list = screen.findViewById(R.id.rv_transit_doc);
        waitUntil(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(screenText(screen).contains("مدرکی برای ارسال وجود ندارد"));

        // The operator refuses both reviews; the driver pulls the list down.
        server.reviewDocuments(loading, false);
        server.reviewDocuments(roadBill, false);
        // pullToRefresh calls the layout's listener directly, as a real swipe would after showing
        // the spinner.
        pullToRefresh(screen.findViewById(R.id.refreshLayoutCargoes));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        waitUntil(() -> prompt.getVisibility() == View.GONE);
    }

    @Test
    public void comingBackToTheListShowsItLoadingAgain() {
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<DocumentsTransitsActivity> controller = Robolectric.buildActivity(DocumentsTransitsActivity.class).setup();
        DocumentsTransitsActivity screen = controller.get();
        View prompt = screen.findViewById(R.id.noContentPromptTransit_doc);
        waitUntil(() -> prompt.getVisibility() == View.VISIBLE);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refreshLayoutCargoes);
        // Idling 500 ms lets the first load's reply switch the spinner off before the resume is
        // tested.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(refresh.isRefreshing());

        ShadowChoreographer.setPaused(true);  // display frames wait, so the turning spinner does not move the clock on
        // The pause and resume are expected to start a new load, which turns the spinner on
        // straight away.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(refresh.isRefreshing());
    }
}
