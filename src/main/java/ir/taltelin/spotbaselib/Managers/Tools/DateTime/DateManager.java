/*
 * Converts between JDF dates, Calendar objects and epoch milliseconds, formats dates as text, and
 * builds a localized relative-time phrase. All members are static and keep no shared state.
 * Conversions into milliseconds or JDF go through Calendar and Date, using the device's default
 * time zone. The relative-time phrase and timestamp helpers work apart from the JDF helpers.
 */
package ir.taltelin.spotbaselib.Managers.Tools.DateTime;

import android.content.Context;

import ir.taltelin.spotbaselib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateManager {

    /**
     * Joins the Iranian year, month and day with slashes, with no zero padding of the numbers.
     */
    public static String formatJdfToPersianDate(JDF jdf) {
        return jdf.getIranianYear() + "/" + jdf.getIranianMonth() + "/" + jdf.getIranianDay();
    }

    /**
     * Two JDF values count as equal when their Gregorian dates are equal, whatever their Iranian
     * fields hold.
     */
    public static boolean isJdfEqualsTo(JDF target, JDF originDate) {
        return target.getGregorianDate().equals(originDate.getGregorianDate());
    }

    /**
     * The Calendar from jdfToCalendar keeps the clock time of the moment it was created, so the
     * result carries that time of day on top of the JDF date.
     */
    public static long jdfToMilliseconds(JDF jdf) {
        return jdfToCalendar(jdf).getTime().getTime();
    }

    public static JDF millisecondsToJdf(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(milliseconds);
        calendar.setTime(date);
        return new JDF(calendar);
    }

    public static Calendar jdfToCalendar(JDF j) {
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the hour, minute, second and millisecond stay as
        // Calendar.getInstance filled them. Subtracting one maps a one-based month to Calendar's
        // zero-based month field.
        calendar.set(j.getGregorianYear(), j.getGregorianMonth() - 1, j.getGregorianDay());
        return calendar;
    }

    public static Calendar millisecondsToCalendar(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(milliseconds);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The absolute gap picks one unit band, and integer division truncates the count: a gap of
     * 5,400,000 ms is at least one hour but less than one day, giving 1 hour. The "later" suffix
     * is used only when timeStamp is strictly after the reference, so equal timestamps get "ago".
     */
    public static String humanReadableDifference(Context context, long timeStamp, long timeStampFromWhichDifferenceIsNeeded) {
        long diff = Math.abs(timeStampFromWhichDifferenceIsNeeded - timeStamp);
        String diffSign = context.getString(timeStamp > timeStampFromWhichDifferenceIsNeeded ? R.string.later : R.string.ago);

        long sMinute = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        long sHour = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
        long sDay = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
        // A month is fixed at 30 days and a year at 365 days: a 45-day gap becomes 1 month.
        long sMonth = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS) * 30;
        long sYear = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS) * 365;

        String plural = "";
        if (diff < sMinute) {
            plural = context.getString(R.string.FewMoments);
        } else if (diff >= sMinute && diff < sHour) {
            int minute = (int) (diff / sMinute);
            plural = context.getResources().getQuantityString(R.plurals.Minute, minute, minute);
        } else if (diff >= sHour && diff < sDay) {
            int hour = (int) (diff / sHour);
            plural = context.getResources().getQuantityString(R.plurals.Hour, hour, hour);
        } else if (diff >= sDay && diff < sMonth) {
            int day = (int) (diff / sDay);
            plural = context.getResources().getQuantityString(R.plurals.Day, day, day);
        } else if (diff >= sMonth && diff < sYear) {
            int month = (int) (diff / sMonth);
            plural = context.getResources().getQuantityString(R.plurals.Month, month, month);
        } else if (diff >= sYear) {
            int year = (int) (diff / sYear);
            plural = context.getResources().getQuantityString(R.plurals.Year, year, year);
        }

        return plural + " " + diffSign;
    }

    public static String getTimestamp() {
        return getTimeStampDateFormatter().format(new Date());
    }

    /**
     * A new formatter is made on each call, so callers never share SimpleDateFormat's mutable
     * state. Locale.US keeps the digits ASCII, and the pattern has no zone field, so the output is
     * in the default time zone.
     */
    public static SimpleDateFormat getTimeStampDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    }
}
