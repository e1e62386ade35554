/*
 * Tests the default offers tab: the paged list of offer cards, the score colors, loading the next
 * page at the end of the list, pull to refresh, the empty and unreachable prompts, and the date
 * formats. One test restarts the server with a seed that has no carriages and points the app at
 * the new server. Another test calls DateParser directly. In the first test, locationAllowed comes
 * before the refresh; the gregorian-dates test shows that a swipe without it loads nothing.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.CargoesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import cargoserver.CargoServer;
import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.co.selvizo.spotcargodriver.Models.DateModel;
import ir.co.selvizo.spotcargodriver.Models.DateParser;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.spotbar.api.R;

/** J10: browse offers in the default tab. */
@RunWith(RobolectricTestRunner.class)
public class TotalCargoesFragmentTest extends AppTestBase {

    /**
     * Returns the current text color of the view with the given id inside view; the cast fails if
     * that id is not a TextView.
     */
    static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void offersTenAPageMoreAtTheEndCardsAndPullToRefresh() throws Exception {
        logIn();
        MainActivity activity = startMain().get();
        RecyclerView list = activity.findViewById(R.id.rv_total_cargoes);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);  // ten cards and the load-more row

        View first = row(list, 0);
        assertEquals("تهران", text(first, R.id.Tv_input_origin_title));
        assertEquals("اصفهان", text(first, R.id.Tv_destination_input_title));
        assertEquals("سیمان", text(first, R.id.txt_cargo_type));
        assertEquals("۱۰ تیر ۱۴۰۴", text(first, R.id.txt_date));
        assertEquals("شرکت حمل البرز", text(first, R.id.txt_contractorName));
        assertEquals("۵", text(first, R.id.txt_point));
        // Only the first card's score is checked as text; the other rows are checked by their
        // color alone.
        assertEquals(ContextCompat.getColor(activity, R.color.green), color(first, R.id.txt_point));
        assertEquals(ContextCompat.getColor(activity, R.color.orange), color(row(list, 1), R.id.txt_point));
        assertEquals(ContextCompat.getColor(activity, R.color.red), color(row(list, 3), R.id.txt_point));

        row(list, 10);  // the end of the list brings the last two offers, and no more
        // Twelve is the ten cards plus the last two, with no load-more row because nothing
        // follows.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("کود شیمیایی", text(row(list, 11), R.id.txt_cargo_type));

        locationAllowed();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayoutCargoes);
        pullToRefresh(refresh);
        // Only the first page is back: ten cards and the load-more row.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // Advancing the main looper by 500 ms runs timed main-thread work before isRefreshing is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(refresh.isRefreshing());
        assertEquals("سیمان", text(row(list, 0), R.id.txt_cargo_type));
    }

    @Test
    public void noOffersShowTheNoContentPromptWhoseRetryReloads() throws Exception {
        // The default seed is copied with an empty carriages array, so the server starts with no
        // offers and everything else unchanged.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CargoServer.DEFAULT_SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.add("carriages", new JsonArray());
        // deleteOnExit removes the temporary seed when the JVM ends.
        File empty = File.createTempFile("seed", ".json");
        empty.deleteOnExit();
        Files.write(empty.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 takes any free port, so the new base URL must be handed to SettingsManager, or
        // the app would keep calling the stopped server.
        server = new CargoServer(empty.getPath()).start(0);
        SettingsManager.setDebug_resourceServer(server.getBaseUrl());

        logIn();
        MainActivity activity = startMain().get();
        View prompt = activity.findViewById(R.id.noContentPrompt);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayoutCargoes);
        waitUntil(() -> prompt.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(refresh.isRefreshing());
        assertEquals(activity.getString(R.string.NothingFound), text(prompt, R.id.txtPrompt));
        // No cards and no load-more row.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_total_cargoes)).getAdapter().getItemCount());

        prompt.findViewById(R.id.btnRetry).performClick();
        // idle runs the retry click, whose reload shows the refresh spinner.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.isRefreshing());
        // The empty answer brings the prompt back.
        waitUntil(() -> prompt.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnreachableServerIsNamedOnThePrompt() {
        logIn();
        // The server is stopped before the screen starts, so the very first load fails.
        server.stop();
        MainActivity activity = startMain().get();
        View prompt = activity.findViewById(R.id.noContentPrompt);
        String offline = activity.getString(R.string.Error_InternetNotAvailable);
        waitUntil(() -> prompt.getVisibility() == View.VISIBLE && offline.equals(text(prompt, R.id.txtPrompt)));
    }

    @Test
    public void noLanguageChosenGivesGregorianDatesAndASwipeWithoutLocationStopsItsSpinner() throws Exception {
        // Removing myLanguage leaves no language chosen, which gives Gregorian dates.
        logIn().edit().remove("myLanguage").commit();
        MainActivity activity = startMain().get();
        RecyclerView list = activity.findViewById(R.id.rv_total_cargoes);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // Gregorian dates show the year, a short English month and an unpadded day, in Latin
        // digits.
        assertEquals("2025 Jul 1", text(row(list, 0), R.id.txt_date));

        // Location is not allowed: the swipe loads nothing and its spinner goes away.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayoutCargoes);
        pullToRefresh(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void persianDatesBorrowTheHourAndDayTheShiftTakes() {
        // The new instance is thrown away; the static dateAndTimeParser call that follows works on
        // the string given here, so the constructor must run first.
        new DateParser("2025-07-01T08:10:00+03:30");
        DateModel morning = DateParser.dateAndTimeParser();
        // The expected hour and minute are 4 h 30 min earlier than the wall time in the string:
        // 08:10 gives 03:40 on the same day.
        assertEquals(List.of(1404, 4, 10, 3, 40), List.of(morning.getYear(), morning.getMonth(), morning.getDay(), morning.getHour(), morning.getMin()));
        new DateParser("2025-03-21T01:00:00+03:30");  // 1 Farvardin 1404; 1403 was a leap year
        DateModel newYear = DateParser.dateAndTimeParser();
        // Here the 4 h 30 min step back from 01:00 crosses midnight into the last day of the
        // previous Persian year, so day, month and year all roll back, and 01:00 becomes 20:30.
        assertEquals(List.of(1403, 12, 30, 20, 30), List.of(newYear.getYear(), newYear.getMonth(), newYear.getDay(), newYear.getHour(), newYear.getMin()));
    }
}
