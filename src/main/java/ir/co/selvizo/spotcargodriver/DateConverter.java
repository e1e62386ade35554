/*
 * One instance holds only the last conversion. A second call overwrites the first, and the getters
 * return zeros before any call.
 */
package ir.co.selvizo.spotcargodriver;

/**
 * Converts a Persian (Jalali) date to the Gregorian calendar. persianToGregorian stores the result,
 * which getYear, getMonth and getDay then return; months are 1-based on both calendars.
 */
public class DateConverter {

    private int year;
    private int month;
    private int day;

    /**
     * For example 1399/1/1 gives 2020-03-20. Uses the 33-year leap cycle, the same arithmetic as
     * DateParser's Gregorian to Persian conversion, run the other way.
     */
    public void persianToGregorian(int persianYear, int persianMonth, int persianDay) {
        int jy = persianYear + 1595;
        // Months 1 to 6 have 31 days and 7 to 12 have 30, so month 7 starts after 186 days.
        int days = -355668 + (365 * jy) + ((jy / 33) * 8) + (((jy % 33) + 3) / 4) + persianDay
                + ((persianMonth < 7) ? (persianMonth - 1) * 31 : ((persianMonth - 7) * 30) + 186);

        // Worked example for 1399/1/1: days is 737869. Five 400-year blocks give 2000 and leave
        // 7384. Five 4-year blocks then give 2020 and leave 79, so gd is 80.
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0);
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        // Walks the month lengths. Day 80 of leap year 2020 loses 31 and then 29, leaving March
        // 20.
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }

        year = gy;
        month = gm + 1;
        day = gd;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
