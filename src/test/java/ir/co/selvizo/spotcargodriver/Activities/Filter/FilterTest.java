/*
 * Tests the filter tab: origin and destination spinners filled from the server's city list, a
 * Persian date picker, and the results screen. The results screen gets the choices as intent
 * extras and pages through matching offers. Helpers find views by type inside dialogs, drive the
 * searchable spinner, read one text per card and open the results from the filter button. Other
 * tests cover retry after an empty result, leaving the tab before its answer and an unreadable
 * city list.
 */
package ir.co.selvizo.spotcargodriver.Activities.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** J11: filter the offers by origin, destination and date; the results screen. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest extends AppTestBase {

    /**
     * A depth-first walk adds root itself when it matches, then every descendant in child order,
     * into the caller's list, which it also returns. get(0) is therefore the first match in layout
     * order: a dialog holding an EditText before a ListView yields the EditText at index 0.
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                find(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    /** Opens the searchable spinner, types part of the name and taps the one item left. */
    public static void choose(Spinner spinner, String typed) {
        spinner.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only the first EditText in the dialog gets the text; it is taken as the search box.
        find(dialog, EditText.class, new ArrayList<>()).get(0).setText(typed);
        ListView items = find(dialog, ListView.class, new ArrayList<>()).get(0);
        // The search must leave exactly one item; a typed part that matches two names fails here.
        assertEquals(1, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // The wait compares the whole typed string with the selection, so typed must be the full
        // name even though the search accepts part of one.
        waitUntil(() -> typed.equals(spinner.getSelectedItem()));
    }

    /** The texts of one view of every card on the results screen, scrolling to the end. */
    static List<String> cards(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // The bound is read again on every pass, so items added while reading, such as a next
        // page, are visited too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).findViewById(id);
            // A row without the id, such as the load-more row, adds nothing, so the result can be
            // shorter than the item count.
            if (text != null)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    static FilterResultActivity results(MainActivity main) throws Exception {
        pause();
        main.findViewById(R.id.filterBTN).performClick();
        // nextStarted gives the intent the button started; launching it separately keeps it
        // readable later through getIntent.
        Intent intent = nextStarted();
        FilterResultActivity activity = launch(intent);
        RecyclerView list = activity.findViewById(R.id.rv_filter_cargoes);
        // Returns once the first answer has put items in the list.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void citiesFromServerAndPersianDateGiveOnlyMatchingOffersFiveAPage() throws Exception {
        logIn();
        MainActivity main = startMain().get();
        main.findViewById(R.id.tab_filter).performClick();
        waitUntil(() -> main.findViewById(R.id.sp_origin) != null);
        Spinner origin = main.findViewById(R.id.sp_origin), destination = main.findViewById(R.id.sp_destination);
        // Waiting for 7 entries means the city answer has filled the adapter; the first entry
        // stays the Select label.
        waitUntil(() -> origin.getAdapter() != null && origin.getAdapter().getCount() == 7);
        assertEquals(main.getString(R.string.Select), origin.getSelectedItem());
        assertEquals(7, destination.getAdapter().getCount());
        choose(origin, "تهران");
        FilterResultActivity fromTehran = results(main);
        RecyclerView list = fromTehran.findViewById(R.id.rv_filter_cargoes);
        assertEquals(6, list.getAdapter().getItemCount());  // five offers and the load-more row
        Intent sent = fromTehran.getIntent();
        // Only the origin was chosen, so the destination and date extras are absent rather than
        // empty.
        assertEquals("1", sent.getStringExtra("filter_orgID"));
        assertNull(sent.getStringExtra("filter_desID"));
        assertNull(sent.getStringExtra("filter_selectedDate"));
        // scrolling to the end of the list brings the sixth
        waitUntil(() -> cards(list, R.id.Tv_input_origin_title).size() == 6);
        assertEquals(List.of("تهران", "تهران", "تهران", "تهران", "تهران", "تهران"), cards(list, R.id.Tv_input_origin_title));
        choose(destination, "اصفهان");
        main.findViewById(R.id.DatePick1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's three wheels come in layout order as year, month and day.
        List<NumberPicker> wheels = find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        wheels.get(0).setValue(1404);
        wheels.get(1).setValue(4);
        wheels.get(2).setValue(10);
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posted, so the date label is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The label shows the chosen Persian date in Persian digits, without zero padding.
        assertEquals("۱۴۰۴/۴/۱۰", ((TextView) main.findViewById(R.id.DatePick1)).getText().toString());

        FilterResultActivity tehranIsfahanOnTheFirst = results(main);
        sent = tehranIsfahanOnTheFirst.getIntent();
        assertEquals("2", sent.getStringExtra("filter_desID"));
        // The extra carries the choice converted to the Gregorian calendar as year-month-day, with
        // unpadded month and day and a midnight time.
        assertEquals("2025-7-1T00:00:00", sent.getStringExtra("filter_selectedDate"));
        RecyclerView matching = tehranIsfahanOnTheFirst.findViewById(R.id.rv_filter_cargoes);
        assertEquals(List.of("سیمان", "گندم"), cards(matching, R.id.txt_cargo_type));
        // A count of 2 shows that no load-more row follows when fewer offers than a page match.
        assertEquals(2, matching.getAdapter().getItemCount());
    }

    @Test
    public void retryOnTheNothingFoundPromptAsksForTheFirstPageAgain() throws Exception {
        logIn();
        // transitAt moves carriage 109 to status 1, which takes it out of the offers, so origin 3
        // to destination 6 matches nothing.
        String taken = transitAt("109", 1);  // the one offer from Shiraz to Bandar Abbas
        FilterResultActivity screen = launch(new Intent(app, FilterResultActivity.class)
                .putExtra("filter_orgID", "3").putExtra("filter_desID", "6"));
        View prompt = screen.findViewById(R.id.noContentPrompt);
        waitUntil(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.NothingFound), text(prompt, R.id.txtPrompt));

        // The operator puts the offer back; the driver taps retry.
        server.setTransitStatus(taken, 6);
        prompt.findViewById(R.id.btnRetry).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_filter_cargoes);
        // A single match gives one item and no load-more row.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("کود شیمیایی", text(row(list, 0), R.id.txt_cargo_type));
    }

    @Test
    public void leavingTheFilterTabBeforeItsCitiesComeIsNoCrash() {
        logIn();
        // leaveTabBeforeItsAnswer leaves the filter tab before the answer that fills sp_origin
        // arrives; the test passes as long as nothing throws.
        leaveTabBeforeItsAnswer(startMain().get(), R.id.tab_filter, R.id.sp_origin);
    }

    @Test
    public void unreadableCitiesLeaveOnlyTheSelectItem() throws Exception {
        logIn();
        // cities comes back as an object instead of a list, so no city can be read from the
        // answer.
        HttpServer fake = answerEveryCallWith("{\"cities\":{}}");
        MainActivity main = openTab(R.id.tab_filter).get();
        waitForReplies();
        fake.stop(0);
        // Only the Select item remains.
        assertEquals(1, ((Spinner) main.findViewById(R.id.sp_origin)).getAdapter().getCount());
    }
}
