// Stand-in for PersianDatePicker's PersianCalendar (ir.hamsaa.persiandatepicker.util): a GregorianCalendar that also reads and sets its day on the Iranian (Jalali) calendar.
package ir.hamsaa.persiandatepicker.util;

import java.util.GregorianCalendar;

/**
 * The Persian fields are worked out from the calendar's Gregorian day each time they are read;
 * months are 1 (Farvardin) to 12 (Esfand). The conversion uses the 33-year arithmetic rule of the
 * Iranian calendar, e.g. 2020-03-20 is 1399/1/1.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Now, in the default time zone.
     */
    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long timeInMillis) {
        super();
        setTimeInMillis(timeInMillis);
    }

    public int getPersianYear() {
        return toPersian()[0];
    }

    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    /**
     * Moves the calendar to the given Iranian day (month 1 to 12); the time of day is kept. A day
     * past the month's end runs on into the next month.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int jy = persianYear + 1595;
        int days = -355668 + (365 * jy) + ((jy / 33) * 8) + (((jy % 33) + 3) / 4) + persianDay
                + ((persianMonth < 7) ? (persianMonth - 1) * 31 : ((persianMonth - 7) * 30) + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365)
                days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        set(gy, gm, gd);
    }

    private int[] toPersian() {
        int gy = get(YEAR);
        int gm = get(MONTH) + 1;
        int gd = get(DAY_OF_MONTH);
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = (days < 186) ? 1 + (days / 31) : 7 + ((days - 186) / 30);
        int jd = 1 + ((days < 186) ? (days % 31) : ((days - 186) % 30));
        return new int[]{jy, jm, jd};
    }
}
