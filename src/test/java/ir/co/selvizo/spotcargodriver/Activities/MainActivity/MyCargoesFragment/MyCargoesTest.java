/*
 * Exercises the my-cargoes tab of MainActivity with transits seeded through transitAt, which takes
 * a key and a status and returns the transit id that later appears in intents. The tab holds two
 * lists, rv_current_cargoes and rv_past_cargoes, behind a TabLayout whose tab 0 shows past
 * transits and tab 1 current ones. Tests force reloads by stopping and restarting the activity
 * through its controller. They poll with waitUntil because rows and prompts fill in after server
 * replies. A transit's status decides both its row label and which travel-step screen its button
 * opens.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.MyCargoesFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.ArriveToDestinationActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.ArriveToOriginActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendEvacuationDocumentActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendLoadingDocumentActivity;
import ir.co.selvizo.spotcargodriver.Activities.TravelsStep.SendRoadBillDocumentActivity;
import ir.co.selvizo.spotcargodriver.TransitTestBase;
import ir.spotbar.api.R;

/** My cargoes (J13): the driver's current and past transits in the main screen's tab. */
@RunWith(RobolectricTestRunner.class)
public class MyCargoesTest extends TransitTestBase {

    @Test
    public void currentAndPastTransitsWithTheirStatus() throws Exception {
        // Status 4 lands in the current list and status 18 in the past list; only the current
        // transit's id is kept, for the intent checks.
        String onTheWay = transitAt("101", 4);
        transitAt("103", 18);
        ActivityController<MainActivity> controller = openTab(R.id.tab_my_cargoes);
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.rv_current_cargoes) != null);

        RecyclerView current = main.findViewById(R.id.rv_current_cargoes);
        waitUntil(() -> current.getAdapter().getItemCount() == 1);
        View row = row(current, 0);
        assertEquals(main.getString(R.string.InThePathOfOrigin), text(row, R.id.Tv_state_cargoes));
        assertEquals(main.getString(R.string.travelClick), text(row, R.id.Btn_state));
        assertEquals("اصفهان", text(row, R.id.Tv_destination_input_title));

        TabLayout tabs = main.findViewById(R.id.cargoes_tabLayout);
        // Tab 0 holds the past list, so it is clicked before rv_past_cargoes is looked up.
        tabs.getTabAt(0).view.performClick();
        RecyclerView past = main.findViewById(R.id.rv_past_cargoes);
        waitUntil(() -> past.getAdapter().getItemCount() == 1);
        View pastRow = row(past, 0);
        assertEquals(main.getString(R.string.CompleteTheShippingProcess), text(pastRow, R.id.Tv_state_cargoes));
        assertEquals("شیراز", text(pastRow, R.id.Tv_destination_input_title));

        // The row view was saved before switching tabs, and its button opens the step for status
        // 4, ArriveToOriginActivity, passing the transit id and the status as strings.
        row.findViewById(R.id.Btn_state).performClick();
        Intent next = nextStarted();
        assertEquals(ArriveToOriginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(onTheWay, next.getStringExtra("travelID"));
        assertEquals("4", next.getStringExtra("Status"));

        // The driver reports arrival there; back in the list, the transit shows its next status.
        controller.pause().stop();
        ArriveToOriginActivity arrive = launch(next);
        arrive.findViewById(R.id.Btn_arrive_to_origin).performClick();
        waitUntil(arrive::isFinishing);
        controller.restart().resume();
        tabs.getTabAt(1).view.performClick();
        // Rows are rebuilt on reload, so row(current, 0) is fetched again; after arrival at the
        // origin the label becomes AwaitingLoad.
        waitUntil(() -> main.getString(R.string.AwaitingLoad).equals(text(row(current, 0), R.id.Tv_state_cargoes)));
    }

    @Test
    public void emptyTabsShowTheirPromptsUntilAReloadBringsRows() {
        ActivityController<MainActivity> controller = openTab(R.id.tab_my_cargoes);
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.noContentPromptCargoes_current) != null && main.findViewById(R.id.noContentPromptCargoes_past) != null);
        View currentPrompt = main.findViewById(R.id.noContentPromptCargoes_current);
        View pastPrompt = main.findViewById(R.id.noContentPromptCargoes_past);
        // Both prompts are visible because no transits exist yet.
        waitUntil(() -> currentPrompt.getVisibility() == View.VISIBLE && pastPrompt.getVisibility() == View.VISIBLE);

        // The driver's offers become transits; back on My cargoes both tabs reload.
        transitAt("101", 4);
        transitAt("103", 18);
        controller.pause().stop();
        // A single stop and restart reloads both tabs, and each prompt hides once its list has a
        // row.
        controller.restart().resume();
        RecyclerView current = main.findViewById(R.id.rv_current_cargoes);
        RecyclerView past = main.findViewById(R.id.rv_past_cargoes);
        waitUntil(() -> current.getAdapter().getItemCount() == 1 && past.getAdapter().getItemCount() == 1);
        waitUntil(() -> currentPrompt.getVisibility() == View.GONE && pastPrompt.getVisibility() == View.GONE);
    }

    @Test
    public void eachReturnToMyCargoesShowsBothTabsLoadingAgain() {
        ActivityController<MainActivity> controller = openTab(R.id.tab_my_cargoes);
        MainActivity main = controller.get();
        waitUntil(() -> main.findViewById(R.id.noContentPromptCargoes_current) != null && main.findViewById(R.id.noContentPromptCargoes_past) != null);
        waitUntil(() -> main.findViewById(R.id.noContentPromptCargoes_current).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.noContentPromptCargoes_past).getVisibility() == View.VISIBLE);
        SwipeRefreshLayout current = (SwipeRefreshLayout) main.findViewById(R.id.rv_current_cargoes).getParent();
        SwipeRefreshLayout past = (SwipeRefreshLayout) main.findViewById(R.id.rv_past_cargoes).getParent();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of idling the first loads have ended, so any refresh seen below comes from
        // the return to the tab.
        assertFalse(current.isRefreshing() || past.isRefreshing());

        // Display frames wait, so the turning spinners do not move the clock on to their stop.
        ShadowChoreographer.setPaused(true);
        controller.pause().stop();
        controller.restart().resume();
        // idle runs the queued main-thread work without moving the clock, so both spinners are
        // caught while still turning.
        shadowOf(getMainLooper()).idle();
        assertTrue(current.isRefreshing() && past.isRefreshing());
    }

    @Test
    public void tappingATransitOpensTheScreenItsStatusCallsFor() {
        // statuses and screens are parallel arrays, and a null screen means that status opens
        // nothing; transit keys run from "101" upward in the same order.
        int[] statuses = {1, 4, 5, 7, 8, 9, 11, 13, 14, 16};
        Class<?>[] screens = {null, ArriveToOriginActivity.class, SendLoadingDocumentActivity.class, null,
                SendLoadingDocumentActivity.class, SendRoadBillDocumentActivity.class, SendRoadBillDocumentActivity.class,
                ArriveToDestinationActivity.class, SendEvacuationDocumentActivity.class, SendEvacuationDocumentActivity.class};
        String[] ids = new String[statuses.length];
        for (int i = 0; i < statuses.length; i++)
            ids[i] = transitAt(String.valueOf(101 + i), statuses[i]);
        MainActivity main = openTab(R.id.tab_my_cargoes).get();
        waitUntil(() -> main.findViewById(R.id.rv_current_cargoes) != null);
        RecyclerView current = main.findViewById(R.id.rv_current_cargoes);
        waitUntil(() -> current.getAdapter().getItemCount() == statuses.length);

        // The list is newest first.
        for (int i = 0; i < statuses.length; i++) {
            // Transits were created oldest first and the list is newest first, so statuses[i] sits
            // at position length-1-i; for example status 1, created first, is at position 9 of 10.
            int position = statuses.length - 1 - i;
            pause();
            row(current, position).findViewById(R.id.Btn_state).performClick();
            Intent next = nextStarted();
            if (screens[i] == null) {
                // Statuses 1 and 7 must start no activity, so nextStarted returns null.
                assertNull("status " + statuses[i], next);
                continue;
            }
            assertEquals("status " + statuses[i], screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("travelID"));
            // The status is passed as its decimal string, for example "13" for
            // ArriveToDestinationActivity.
            assertEquals(String.valueOf(statuses[i]), next.getStringExtra("Status"));
        }
    }

    @Test
    public void leavingMyCargoesBeforeThePastTransitsComeIsNoCrash() {
        // A past transit gives the past list something to load, so leaveTabBeforeItsAnswer can
        // leave the tab while that answer is still due, watching noContentPromptCargoes_past.
        transitAt("103", 18);
        leaveTabBeforeItsAnswer(startMain().get(), R.id.tab_my_cargoes, R.id.noContentPromptCargoes_past);
    }
}
