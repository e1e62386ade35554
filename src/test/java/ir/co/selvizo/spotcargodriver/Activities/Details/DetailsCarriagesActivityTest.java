/*
 * Drives the carriage details screen from a tap on the first offer of the main list through to a
 * request to load it. firstOffer returns the intent the tap starts without launching it.
 * openFirstOffer launches that intent and waits for the previous-load spinner to fill from the
 * server's product list. The tests then check the shown fields, the dial intent, the validation
 * toast, the confirm dialog and the transit the server records. The server's transits list is the
 * evidence of whether a request was sent.
 */
package ir.co.selvizo.spotcargodriver.Activities.Details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.co.selvizo.spotcargodriver.Activities.Filter.FilterTest;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** J12: a carriage's details and the request to load it. */
@RunWith(RobolectricTestRunner.class)
public class DetailsCarriagesActivityTest extends AppTestBase {

    /** What tapping the first offer of the main list starts. */
    static Intent firstOffer() {
        RecyclerView list = startMain().get().findViewById(R.id.rv_total_cargoes);
        // The row fetched here is thrown away; the click goes to the row fetched again after
        // pause().
        row(list, 0);
        pause();
        row(list, 0).findViewById(R.id.mainLinear).performClick();
        // Returning the intent without launching it lets a caller change the server before the
        // details screen starts, as the unreadable-products test does.
        return nextStarted();
    }

    /** Taps the first offer of the main list and opens its details once the products are in. */
    static DetailsCarriagesActivity openFirstOffer() throws Exception {
        DetailsCarriagesActivity details = launch(firstOffer());
        Spinner previousLoad = details.findViewById(R.id.sp_type);
        // A non-null adapter marks the product answer as arrived; until then the spinner has no
        // items to choose from.
        waitUntil(() -> previousLoad.getAdapter() != null);
        pause();
        return details;
    }

    @Test
    public void detailsThenRequestWithPreviousLoadIsRecordedAndAwaitsApproval() throws Exception {
        logIn();
        DetailsCarriagesActivity details = openFirstOffer();
        assertEquals("تهران", text(details, R.id.detailsOrigin));
        assertEquals("اصفهان", text(details, R.id.detailsDestination));
        assertEquals("سیمان", text(details, R.id.detailsCargoName));
        assertTrue(text(details, R.id.detailsLoadTime).startsWith("۱۰ تیر ۱۴۰۴"));
        assertEquals("۱۲۰۰۰۰۰", text(details, R.id.detailsTonPrice));
        assertEquals("۵۰۰۰۰۰", text(details, R.id.detailsExtraPrice));
        assertEquals("۵۰۰۰۰۰۰", text(details, R.id.detailsPriceBefore));
        Spinner previousLoad = details.findViewById(R.id.sp_type);
        assertEquals(6, previousLoad.getAdapter().getCount());  // "Select" and the server's five products

        details.findViewById(R.id.supportCall).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());

        Button accept = details.findViewById(R.id.Btn_details_cargoes);
        // Tapping accept before a previous load is picked only shows a toast; the zero transit
        // count proves nothing reached the server.
        accept.performClick();
        assertEquals("لطفا بار قبلی خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, transits().size());

        // choose types the product name into the spinner's search box and picks the one match
        // left.
        FilterTest.choose(previousLoad, "گندم");
        pause();
        accept.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(confirm).getMessage().toString();
        assertTrue(question, question.contains("سیمان") && question.contains("۱۲ایران۳۴۵ع۶۷"));
        // The Yes label sits on the negative button, so clicking BUTTON_NEGATIVE is what confirms
        // the request.
        assertEquals(details.getString(R.string.Yes), confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The request reaches the server asynchronously, so the test polls until exactly one
        // transit is recorded.
        waitUntil(() -> transits().size() == 1);
        JsonObject transit = transits().get(0).getAsJsonObject();
        assertEquals("101", transit.get("carriageId").getAsString());
        assertEquals("گندم", transit.get("lastLoad").getAsString());
        assertEquals("701", transit.get("vehicleId").getAsString());
        // The test pins the status the new request is recorded with, along with the carriage, the
        // chosen previous load and the vehicle.
        assertEquals(1, transit.get("status").getAsInt());
        // The accept button switching to the waiting label is the pending state that the later tap
        // meets.
        waitUntil(() -> details.getString(R.string.waitForApprove).equals(accept.getText().toString()));
        assertEquals(details.getString(R.string.acceptMessage), text(ShadowDialog.getLatestDialog(), android.R.id.message));

        // the request is pending: a later tap asks nothing and sends nothing again
        AlertDialog accepted = ShadowAlertDialog.getLatestAlertDialog();
        pause();
        accept.performClick();
        // The same dialog object is still the latest one, so the tap opened no new confirm dialog.
        assertSame(accepted, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, transits().size());
    }

    @Test
    public void unreadableProductsLeaveOnlyTheSelectItem() throws Exception {
        logIn();
        Intent offer = firstOffer();
        // firstOffer ran against the real server, so the main list had offers; only the details
        // screen's calls reach the fake server, whose products field is an object instead of a
        // list.
        HttpServer fake = answerEveryCallWith("{\"products\":{}}");
        DetailsCarriagesActivity details = launch(offer);
        waitForReplies();
        // The fake server is stopped only after the replies are in, so the screen has already
        // handled its answer.
        fake.stop(0);
        // A count of 1 is the Select item alone.
        assertEquals(1, ((Spinner) details.findViewById(R.id.sp_type)).getAdapter().getCount());
    }
}
