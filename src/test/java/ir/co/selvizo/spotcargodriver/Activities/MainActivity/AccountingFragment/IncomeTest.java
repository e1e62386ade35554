/*
 * Tests the accounting tab's income summary and its paged payments list, and the payment detail
 * screen that a tap on a payment opens. The server is seeded through transitAt and settleTransit,
 * so the counts and sums are known in advance. Numbers are compared in Persian digits by way of
 * persian. The expected paid date is computed with the ICU Persian calendar from the date the
 * server recorded. Other tests cover leaving the tab early, an unknown waybill, no payments and an
 * unreachable server.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;

import ir.co.selvizo.spotcargodriver.Activities.MainActivity.MainActivity;
import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.spotbar.api.R;

/** J22 income summary and payments, J23 a payment's transit. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends AppTestBase {

    /**
     * Maps each ASCII digit to the Persian digit at the same offset from '۰' and keeps every other
     * character, so "WB-12" becomes "WB-۱۲" and "-254" becomes "-۲۵۴".
     */
    public static String persian(String latin) {
        StringBuilder s = new StringBuilder();
        for (char c : latin.toCharArray())
            s.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        return s.toString();
    }

    @Test
    public void incomeShowsServerSumsAndPagedPaymentsAndOpensTheTransit() throws Exception {
        logIn();
        // Ten trips finished and paid, then one more whose freight waits at finance (11 payments: two pages).
        String waiting = null;
        // Carriages 101 to 111 are each moved to status 17; the first ten are settled and the last
        // is kept as the waiting one, giving eleven payments.
        for (int carriage = 101; carriage <= 111; carriage++) {
            String transit = transitAt(String.valueOf(carriage), 17);
            if (carriage < 111)
                server.settleTransit(transit);
            else
                waiting = transit;
        }
        MainActivity main = openTab(R.id.tab_accounting).get();
        waitUntil(() -> main.findViewById(R.id.rec_income) != null);
        RecyclerView list = main.findViewById(R.id.rec_income);
        // "-" is the placeholder shown before the summary answer; the wait also needs the list to
        // have rows.
        waitUntil(() -> !text(main, R.id.travelsCount).equals("-") && list.getAdapter().getItemCount() > 0);

        // Both counts are ten, which leaves out the waiting trip.
        assertEquals("۱۰", text(main, R.id.travelsCount));
        assertEquals("۱۰", text(main, R.id.travelsCountInMonth));
        // What finance still owes: 20 t x 1,550,000 + 400,000 - 6,000,000 paid before the trip.
        assertEquals("-۲۵۴۰۰۰۰۰", text(main, R.id.travelsCreditor));
        assertEquals("۰", text(main, R.id.travelsDebtor));

        // First page: ten payments, newest first, plus the footer that asks for more.
        assertEquals(11, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // Newest first puts the waiting trip, carriage 111, at the top.
        assertEquals("WB-۲۵۱۱۱", text(first, R.id.txt_key));
        assertEquals("۲۵۴۰۰۰۰۰", text(first, R.id.txt_price));
        assertEquals("۱۴۰۴/۴/۱۵", text(first, R.id.txt_loadingDateTime)); // 2025-07-06
        // The paid date the server recorded, on the Iranian calendar.
        String sent = server.transitState(waiting).getAsJsonObject("payment").get("paidDateTime").getAsString();
        // The GMT zone and a UTC midnight keep the calendar day from shifting between time zones.
        Calendar iranian = Calendar.getInstance(TimeZone.GMT_ZONE, new ULocale("fa_IR@calendar=persian"));
        // Only the year-month-day prefix of the recorded timestamp is used.
        iranian.setTimeInMillis(LocalDate.parse(sent.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
        // ICU months start at zero, hence the +1; the parts are joined unpadded, as the screen
        // shows them.
        assertEquals(persian(iranian.get(Calendar.YEAR) + "/" + (iranian.get(Calendar.MONTH) + 1) + "/" + iranian.get(Calendar.DAY_OF_MONTH)),
                text(first, R.id.txt_paidDateTime));
        assertEquals(main.getString(R.string.SendToFinancialUnit), text(first, R.id.txt_isPaid));
        assertEquals(main.getString(R.string.Paid), text(row(list, 1), R.id.txt_isPaid));

        // Scrolling to the end brings the second page.
        row(list, 10);
        // The count stays 11 after the second page arrives because the footer gives way to the
        // eleventh payment; view type 0 at position 10 is what shows that the payment row is
        // there.
        waitUntil(() -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 0);
        // The oldest payment, carriage 101, ends the list.
        assertEquals("WB-۲۵۱۰۱", text(row(list, 10), R.id.txt_key));

        // Tapping the waiting payment opens its transit.
        View waitingRow = row(list, 0);
        pause();
        waitingRow.performClick();
        waitingRow.performClick(); // a second tap within a second is ignored
        Intent next = nextStarted();
        // A null second result proves that the double tap started only one screen.
        assertNull(nextStarted());
        // The wayBill extra is the id of the waiting transit.
        assertEquals(waiting, next.getStringExtra("wayBill"));
        AccountDetailActivity detail = launch(next);
        waitUntil(() -> text(detail, R.id.AccDetailsOrigin).equals("تهران"));
        assertEquals("تبریز", text(detail, R.id.AccDetailsDestination));
        assertEquals("آهن آلات", text(detail, R.id.AccDetailsCargoName));
        assertEquals("۱۵ تیر ۱۴۰۴", text(detail, R.id.AccDetailsLoadTime));
        assertEquals("۱۵۵۰۰۰۰", text(detail, R.id.AccDetailsTonPrice));
        assertEquals("۴۰۰۰۰۰", text(detail, R.id.AccDetailsExtraPrice));
        assertEquals("۶۰۰۰۰۰۰", text(detail, R.id.AccDetailsPriceBefore));
        detail.findViewById(R.id.Btn_close).performClick();
        // Closing finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void leavingTheIncomeTabBeforeTheSummaryComesIsNoCrash() {
        logIn();
        // Leaves the accounting tab before the summary answer arrives; the test passes as long as
        // nothing throws.
        leaveTabBeforeItsAnswer(startMain().get(), R.id.tab_accounting, R.id.travelsCount);
    }

    @Test
    public void noPaymentsShowThePromptAndFailedAnswersShowTheErrorText() throws Exception {
        logIn();
        // A transit the server does not know for this driver.
        AccountDetailActivity detail = launch(new Intent(app, AccountDetailActivity.class).putExtra("wayBill", "4999"));
        String error = detail.getString(R.string.ErrorGettingFromServer);
        // The wait needs both the error text in the fields and the travel-not-found message
        // somewhere on screen.
        waitUntil(() -> text(detail, R.id.AccDetailsOrigin).equals(error) && screenText(detail).contains(detail.getString(R.string.Error_TravelNofound)));
        assertEquals(error, text(detail, R.id.AccDetailsCargoName));

        MainActivity main = openTab(R.id.tab_accounting).get();
        String prompt = main.getString(R.string.defaultAccounting);
        // The prompt view may not exist until the tab's layout is in, so the null check comes
        // first.
        waitUntil(() -> main.findViewById(R.id.txtPrompt) != null && text(main, R.id.txtPrompt).equals(prompt)
                && main.findViewById(R.id.noContentPrompt).isShown());
        // With nothing paid, the summary shows zero in Persian digits.
        assertEquals("۰", text(main, R.id.travelsCount));
        assertEquals("۰", text(main, R.id.travelsCreditor));
        assertEquals("۰", text(main, R.id.travelsDebtor));

        // The server cannot be reached: the summary says so and the list shows the connection message.
        server.stop();
        // Switching away and back makes the tab load again, this time against the stopped server.
        main.findViewById(R.id.tab_profile).performClick();
        waitUntil(() -> true);
        main.findViewById(R.id.tab_accounting).performClick();
        String offline = main.getString(R.string.Error_InternetNotAvailable);
        // The summary fields show the general server error, while the list prompt shows the
        // no-internet text.
        waitUntil(() -> main.findViewById(R.id.travelsCount) != null && text(main, R.id.travelsCount).equals(error)
                && text(main, R.id.txtPrompt).equals(offline) && main.findViewById(R.id.noContentPrompt).isShown());
        assertEquals(error, text(main, R.id.travelsCreditor));
        assertEquals(error, text(main, R.id.travelsDebtor));
    }
}
