/*
 * Converts a fixed-layout timestamp string into a Jalali-calendar DateModel, then shifts the time
 * back by a fixed number of hours and 30 minutes, rolling the day, month and year back when
 * needed. The constructor stores its string in a static field, so the static dateAndTimeParser
 * reads whatever the most recently constructed instance received and fails if none was
 * constructed.
 */
package ir.co.selvizo.spotcargodriver.Models;

public class DateParser {

    private static String date;

    public DateParser(String date) {

        this.date = date;
    }



    public static DateModel dateAndTimeParser() {

        DateModel dt = new DateModel();
        // Only character positions matter: at least 19 characters laid out like "2021-05-04
        // 13:07:09". The separators are never checked. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String year = date.substring(0, 4);
        String month = date.substring(5, 7);
        String day = date.substring(8, 10);
        String hour = date.substring(11, 13);
        String min = date.substring(14, 16);
        String sec = date.substring(17, 19);
        dt.setYear(Integer.valueOf(year));
        dt.setMonth(Integer.valueOf(month));
        dt.setDay(Integer.valueOf(day));
        dt.setHour(Integer.valueOf(hour));
        dt.setMin(Integer.valueOf(min));
        dt.setSec(Integer.valueOf(sec));

        int gy = dt.getYear();
        int gm = dt.getMonth();
        int gd = dt.getDay();
        int gh = dt.getHour();
        int gmi = dt.getMin();
        int gs = dt.getSec();
        //result will pass through these variables
        int jy;
        int jm;
        int jd;
        int jh;
        int jmi;
        // Days before each Gregorian month in a common year, for example 59 before March (31 +
        // 28).
        int[] g_d_m = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // Years after 1600 and years up to 1600 use different base offsets, and gy is rebased
        // before the day count.
        if (gy > 1600) {
            jy = 979;
            gy -= 1600;
        } else {
            jy = 0;
            gy -= 621;
        }
        // The leap-day count uses the following year once the month is past February, so the
        // current year's 29 February is counted only from March on.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        int days = (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) - 80 + gd + g_d_m[gm - 1];
        jy += 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        // days is a zero-based day of the year. The first 186 days form six 31-day months and the
        // rest are 30-day months. For example, days = 190 gives jm = 7 + (4 / 30) = 7 and jd = 1 +
        // 4 = 5.
        jm = (days < 186) ? 1 + (days / 31) : 7 + ((days - 186) / 30);
        jd = 1 + ((days < 186) ? (days % 31) : ((days - 186) % 30));

         // Months 1–5 subtract 4 from the hour, later months subtract 3, and both subtract 30 from
         // the minute. A negative minute wraps by adding 60 and takes an hour, and a negative hour
         // wraps by adding 24 and takes a day (Esfand has 30 days in a leap year).
         if (jm < 6) {
             jh = gh - 4;
             jmi = gmi - 30;

         } else {
             jh = gh - 3;
             jmi = gmi - 30;

         }
         // Example: jm = 3, gh = 2, gmi = 10 gives jh = -2 and jmi = -20. The minute wraps to 40
         // with jh = -3, then the hour wraps to 21 and jd drops by one.
         if (jmi<0){
             jmi=60+jmi;
             jh=jh-1;
         }
         if (jh<0){
             jh=24+jh;
             jd=jd-1;
             if (jd==0){
                 jm=jm-1;
                 if (jm==0){
                     jm=12;
                     jy=jy-1;
                 }
                 // Sets the length of the month just entered: months 1–6 give 31, 7–11 give 30,
                 // and month 12 gives 30 or 29 by the leap test on jy.
                 jd=(jm<7)?31:(jm<12)?30:((jy+1595)%33%4==0&&(jy+1595)%33!=32)?30:29;
             }
         }
        // Seconds pass through unchanged. Because the shift only subtracts, the date can move back
        // by at most one day.
        return new DateModel(jy, jm, jd, jh, jmi, gs);

    }



}
