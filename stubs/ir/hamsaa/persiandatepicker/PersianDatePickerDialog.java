// Stand-in for PersianDatePicker's PersianDatePickerDialog (ir.hamsaa.persiandatepicker): an AlertDialog with year, month and day pickers on the Iranian calendar.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Opens on today's Iranian date, with years from ten before to ten after it. The positive button
 * passes the chosen day to the listener's onDateSelected; the negative button, Back or a touch
 * outside call onDisimised. The typeface and action text colour are applied to both buttons.
 */
public class PersianDatePickerDialog {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int YEAR_RANGE = 10;

    private final Context context;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private Typeface typeFace;
    private int actionTextColor = 0;
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeFace) {
        this.typeFace = typeFace;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianCalendar today = new PersianCalendar();
        final NumberPicker yearPicker = new NumberPicker(context);
        final NumberPicker monthPicker = new NumberPicker(context);
        final NumberPicker dayPicker = new NumberPicker(context);

        NumberPicker.Formatter persianDigits = value -> toPersianDigits(String.valueOf(value));
        yearPicker.setMinValue(today.getPersianYear() - YEAR_RANGE);
        yearPicker.setMaxValue(today.getPersianYear() + YEAR_RANGE);
        yearPicker.setFormatter(persianDigits);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(today.getPersianYear());

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(today.getPersianMonth());

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(daysInMonth(today.getPersianYear(), today.getPersianMonth()));
        dayPicker.setFormatter(persianDigits);
        dayPicker.setValue(today.getPersianDay());

        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) ->
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            layout.addView(picker, params);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersianCalendar chosen = new PersianCalendar();
                        chosen.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                        if (listener != null)
                            listener.onDateSelected(chosen);
                    }
                })
                .setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onDisimised();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.onDisimised();
                    }
                })
                .create();
        dialog.show();

        for (Button button : new Button[]{dialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog.getButton(AlertDialog.BUTTON_NEGATIVE)}) {
            if (button == null)
                continue;
            if (typeFace != null)
                button.setTypeface(typeFace);
            if (actionTextColor != 0)
                button.setTextColor(actionTextColor);
        }
    }

    /**
     * 31 days in the first six months, 30 in the next five, and 29 or 30 in Esfand: 30 exactly
     * when Esfand 30 is still in the same year.
     */
    private static int daysInMonth(int year, int month) {
        if (month <= 6)
            return 31;
        if (month <= 11)
            return 30;
        PersianCalendar esfand30 = new PersianCalendar();
        esfand30.setPersianDate(year, 12, 30);
        return esfand30.getPersianMonth() == 12 ? 30 : 29;
    }

    private static String toPersianDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            builder.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        return builder.toString();
    }
}
