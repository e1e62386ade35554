/*
 * Wraps a date-time string and reads its parts by fixed character positions, so the string must
 * follow the layout yyyy-MM-ddTHH:mm:ss, then one more character, then an offset. Each getter
 * slices the string held in dateTimeOffset on every call; none of them reads the year, month, day,
 * time or offset fields that the setters write. dateConvert and toMonth build on getDay, getMonth
 * and getYear to turn the month number into a short English label.
 */
package ir.taltelin.spotbaselib.Managers.Tools;

public class DateTimeOffset {

    private String dateTimeOffset;
    private String datetime;
    private String time;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minutes;
    private int seconds;
    private String offset;

    public DateTimeOffset(String dateTimeOffset) {
        this.dateTimeOffset = dateTimeOffset;
    }

    public String getDatetime() {
        // Characters 0 to 9, the yyyy-MM-dd part; a string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        return dateTimeOffset.substring(0, 10);
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getTime() {
        // Characters 11 to 18, the HH:mm:ss part, skipping the separator at index 10.
        return dateTimeOffset.substring(11, 19);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDateTimeOffset() {
        return dateTimeOffset;
    }

    public void setDateTimeOffset(String dateTimeOffset) {
        this.dateTimeOffset = dateTimeOffset;
    }

    public int getYear() {
        // Integer.valueOf throws NumberFormatException if these characters are not digits. Leading
        // zeros in this and the two-digit fields below are dropped, so "08" gives 8.
        return Integer.valueOf(dateTimeOffset.substring(0, 4));
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return Integer.valueOf(dateTimeOffset.substring(5, 7));
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return Integer.valueOf(dateTimeOffset.substring(8, 10));
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return Integer.valueOf(dateTimeOffset.substring(11, 13));
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return Integer.valueOf(dateTimeOffset.substring(14, 16));
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return Integer.valueOf(dateTimeOffset.substring(17, 19));
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getOffset() {
        // Everything from index 20 to the end; the single character at index 19, right after the
        // seconds, is left out.
        return dateTimeOffset.substring(20);
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * Builds "day month year" with unpadded numbers, e.g. day field 05 and month field 03 give "5
     * Mar. " followed by the year. The switch matches the month as an unpadded string, which
     * getMonth's int conversion ensures; a month outside 1 to 12 stays as its digits.
     */
    public String dateConvert() {
        String day = String.valueOf(getDay());
        String month = String.valueOf(getMonth());
        String year = String.valueOf(getYear());
        switch (month) {
            case "1":
                month = "Jan.";
                break;
            case "2":
                month = "Feb.";
                break;
            case "3":
                month = "Mar.";
                break;
            case "4":
                month = "Apr.";
                break;
            case "5":
                month = "May.";
                break;
            case "6":
                month = "Jun.";
                break;
            case "7":
                month = "Jul.";
                break;
            case "8":
                month = "Aug.";
                break;
            case "9":
                month = "Sep.";
                break;
            case "10":
                month = "Oct.";
                break;
            case "11":
                month = "Nov.";
                break;
            case "12":
                month = "Dec.";
                break;
        }
        return day + " " + month + " " + year;
    }

    /**
     * Same lookup as dateConvert but without the trailing period and returning only the month, so
     * month field 11 gives "Nov"; any other value comes back as its number.
     */
    public String toMonth() {
        String month = String.valueOf(getMonth());
        switch (month) {
            case "1":
                month = "Jan";
                break;
            case "2":
                month = "Feb";
                break;
            case "3":
                month = "Mar";
                break;
            case "4":
                month = "Apr";
                break;
            case "5":
                month = "May";
                break;
            case "6":
                month = "Jun";
                break;
            case "7":
                month = "Jul";
                break;
            case "8":
                month = "Aug";
                break;
            case "9":
                month = "Sep";
                break;
            case "10":
                month = "Oct";
                break;
            case "11":
                month = "Nov";
                break;
            case "12":
                month = "Dec";
                break;
        }
        return month;
    }

}
