/*
 * Converts a Gregorian date to the Iranian date once, in setGregorianDate, and keeps both sets of
 * fields, so the getters only read stored values. The Gregorian date becomes a running day count.
 * That count is split into 33-year cycles, then 4-year blocks, then single years, and the day left
 * over in the year gives the Iranian month and day.
 */
package ir.taltelin.spotbaselib.Managers.Tools.DateTime;

import java.util.Calendar;

/**
 * A day on both the Gregorian and the Iranian (Jalali, solar hijri) calendars. Months are
 * 1-based on both. The conversion uses the 33-year arithmetic rule of the Iranian calendar,
 * e.g. 2020-03-20 is 1399/1/1 and 2024-03-20 is 1403/1/1.
 */
public class JDF {

    /**
     * Days in the Gregorian months before each month of a common year, indexed by month - 1; a
     * month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int gregorianYear;
    private int gregorianMonth;
    private int gregorianDay;
    private int iranianYear;
    private int iranianMonth;
    private int iranianDay;

    /**
     * The date (not the time) of the calendar, read in its own time zone.
     */
    public JDF(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A Gregorian date, month 1 to 12.
     */
    public JDF(int gregorianYear, int gregorianMonth, int gregorianDay) {
        setGregorianDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    /**
     * Overwrites all six fields, so one JDF can be reused for another day.
     */
    public void setGregorianDate(int year, int month, int day) {
        gregorianYear = year;
        gregorianMonth = month;
        gregorianDay = day;

        // Counting from the next year once February is over makes the leap-year terms below
        // include this year's 29 February only from March on.
        int gy2 = (month > 2) ? (year + 1) : year;
        int days = 355666 + (365 * year) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + day + GREGORIAN_DAYS_BEFORE_MONTH[month - 1];
        // 12053 is 33 * 365 + 8, the days of one 33-year cycle. For example, 2020-03-20 gives a
        // count of 1093536, which is 90 cycles plus 8766 days, so jy starts at -1595 + 2970 =
        // 1375.
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        // 1461 is 4 * 365 + 1. The 8766 days left are exactly six such blocks, so jy becomes 1399
        // and days becomes 0.
        jy += 4 * (days / 1461);
        days %= 1461;
        // Within a block the first year has 366 days (0 to 365) and the next years 365 each, so
        // days 366 moves on to the next year with days 0.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        iranianYear = jy;
        // days is now the 0-based day of the Iranian year. The first six months have 31 days (days
        // 0 to 185) and the rest have 30, so days 0 gives 1/1 and days 200 gives month 7, day 15.
        iranianMonth = (days < 186) ? 1 + (days / 31) : 7 + ((days - 186) / 30);
        iranianDay = 1 + ((days < 186) ? (days % 31) : ((days - 186) % 30));
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    /**
     * "year/month/day", not zero-padded; equal days give equal strings.
     */
    public String getGregorianDate() {
        return gregorianYear + "/" + gregorianMonth + "/" + gregorianDay;
    }
}
