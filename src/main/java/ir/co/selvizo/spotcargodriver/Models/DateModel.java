/*
 * A plain holder for six calendar fields with no range checks. Only the two formatting methods
 * read it, and dateConvert builds on toString, so changing the month text changes both.
 */
package ir.co.selvizo.spotcargodriver.Models;

import ir.taltelin.spotbaselib.Managers.Tools.StringManager;

/**
 * A date and time on the Persian (Jalali) calendar, as DateParser.dateAndTimeParser() returns it;
 * month is 1 (Farvardin) to 12 (Esfand).
 */
public class DateModel {

    /**
     * Indexed by month - 1, so the order must stay Farvardin first through Esfand last.
     */
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int sec;

    /**
     * Leaves every field at 0. toString then gives "0" and dateConvert is built from zeros.
     */
    public DateModel() {
    }

    /**
     * Arguments run year, month, day, hour, min, sec. None is checked, so a month of 13, for
     * example, is kept as given.
     */
    public DateModel(int year, int month, int day, int hour, int min, int sec) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    /**
     * Day, month name and year in Persian digits, for example 1399/1/5 gives "۵ فروردین ۱۳۹۹".
     */
    public String dateConvert() {
        // The whole joined text goes through one conversion, so the day and the year are converted
        // together, and the month name comes from toString.
        return StringManager.convertEnglishNumbersToPersian(day + " " + toString() + " " + year);
    }

    /**
     * The Persian name of the month, for example 1 gives "فروردین". A month outside 1 to 12 stays
     * as its number.
     */
    @Override
    public String toString() {
        // Months such as 0 or 13 print as "0" or "13" instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (month >= 1 && month <= 12) {
            return MONTH_NAMES[month - 1];
        }
        return String.valueOf(month);
    }
}
