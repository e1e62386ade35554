// Stand-in for PersianDatePicker's Listener (ir.hamsaa.persiandatepicker): told the day chosen in PersianDatePickerDialog, or that the dialog closed without one.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public interface Listener {

    void onDateSelected(PersianCalendar persianCalendar);

    void onDisimised();
}
