/*
 * Drives SplashActivity on Robolectric's paused main looper and checks where it hands off after
 * four seconds: to login for a new install, to plate choice for a logged-in driver. It also checks
 * that the profile fetched from the fake server is saved to preferences only when it is readable.
 * splashHandOff advances the looper clock in two steps, so the hand-off is pinned to between 3 s
 * and 4 s. The last test checks JDF, DateConverter and PersianCalendar against one fixed table of
 * dates.
 */
package ir.co.selvizo.spotcargodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import ir.co.selvizo.spotcargodriver.Activities.Authentication.ChoosePlateActivity;
import ir.co.selvizo.spotcargodriver.Activities.Authentication.LoginActivity;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.JDF;

/** The launch screen's hand-off, and the Persian date conversions the filter relies on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    /** Opens the splash and lets its 4-second hand-off run. */
    private static Intent splashHandOff(Activity[] splash) {
        // The one-element array works as an out-parameter, so the helper can return the next
        // intent and also hand back the activity, whose finishing state the tests check.
        splash[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If the hand-off ran any earlier than 4 s, the check after this 3-second idle would
        // already see an intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("no hand-off before 4 s", null, nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextStarted();
    }

    @Test
    public void splash_newInstallGoesToLogin() {
        Activity[] splash = new Activity[1];
        Intent next = splashHandOff(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
        // On a new install the splash also stores "fa" as the language.
        assertEquals("fa", prefs().getString("myLanguage", null));
    }

    @Test
    public void splash_driverWithChosenVehicleGoesToPlatesAndProfileIsStored() {
        logIn();
        Activity[] splash = new Activity[1];
        Intent next = splashHandOff(splash);
        assertEquals(ChoosePlateActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("comeFromFCM", true));
        assertTrue(splash[0].isFinishing());

        // The profile arrives after the hand-off, so the test polls for driverName before it reads
        // the four stored values.
        waitUntil(() -> prefs().contains("driverName"));
        assertEquals("رضا محمدی", prefs().getString("driverName", null));
        assertEquals(PHONE, prefs().getString("driverPhoneNumber", null));
        assertEquals("کامیون ده چرخ", prefs().getString("driverCarType", null));
        assertEquals("کفی", prefs().getString("driverCargoType", null));
    }

    @Test
    public void splash_unreadableProfileIsNotStored() throws Exception {
        logIn();
        // Every reply becomes a profile with no fields. The hand-off must still go to plate
        // choice, and no driver fields may be stored.
        HttpServer fake = answerEveryCallWith("{\"profile\":{}}");
        Activity[] splash = new Activity[1];
        assertEquals(ChoosePlateActivity.class.getName(), splashHandOff(splash).getComponent().getClassName());
        // Without waiting for the reply, the assertFalse below could pass only because the profile
        // had not arrived yet.
        waitForReplies();
        assertFalse(prefs().contains("driverName"));
        // The fake server is stopped with no delay.
        fake.stop(0);
    }

    @Test
    public void dates_dateConverterAndPersianCalendarAgreeWithJdf() {
        // {Persian y, m, d, Gregorian y, m, d}: new years, the last day of a leap year, a day in the autumn months.
        int[][] days = {
                {1399, 1, 1, 2020, 3, 20}, {1399, 12, 30, 2021, 3, 20}, {1403, 1, 1, 2024, 3, 20},
                {1403, 12, 30, 2025, 3, 20}, {1404, 1, 1, 2025, 3, 21}, {1404, 7, 1, 2025, 9, 23},
                {1405, 9, 25, 2026, 12, 16}, {1379, 10, 11, 2000, 12, 31},
        };
        // Each row is checked four ways: JDF from Gregorian to Persian, DateConverter from Persian
        // to Gregorian, and PersianCalendar in both directions.
        for (int[] d : days) {
            // The Persian date string is the assertion message, so a failure names the row that
            // broke.
            String day = d[0] + "/" + d[1] + "/" + d[2];
            JDF jdf = new JDF(d[3], d[4], d[5]);
            assertEquals(day, d[0] + "/" + d[1] + "/" + d[2],
                    jdf.getIranianYear() + "/" + jdf.getIranianMonth() + "/" + jdf.getIranianDay());
            String gregorian = d[3] + "/" + d[4] + "/" + d[5];

            DateConverter converter = new DateConverter();
            converter.persianToGregorian(d[0], d[1], d[2]);
            assertEquals(day, gregorian, converter.getYear() + "/" + converter.getMonth() + "/" + converter.getDay());

            PersianCalendar calendar = new PersianCalendar();
            calendar.setPersianDate(d[0], d[1], d[2]);
            // Calendar.MONTH counts from zero, so one is added when reading and subtracted when
            // setting. For example, {1404, 7, 1, 2025, 9, 23} sets 2025, 8, 23, which must read
            // back as 1404/7/1.
            assertEquals(day, gregorian, calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH));
            calendar.set(d[3], d[4] - 1, d[5]);
            assertEquals(day, day, calendar.getPersianYear() + "/" + calendar.getPersianMonth() + "/" + calendar.getPersianDay());
        }
    }
}
