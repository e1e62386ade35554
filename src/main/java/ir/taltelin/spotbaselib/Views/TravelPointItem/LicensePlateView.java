/*
 * A compound view that inflates view_license_plate and shows a plate number split across two
 * TextViews. setPlateText cuts the string into fixed-position parts and shows their digits in
 * Persian, and setTitleColor colors both text views.
 */
package ir.taltelin.spotbaselib.Views.TravelPointItem;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.R;

public class LicensePlateView extends LinearLayout {

    private String titleText;
    /**
     * This packed colour int is only the stored default, and init does not apply it to the text
     * views.
     */
    private int titleColor=-14671840;

    private TextView txt_plate2;
    private TextView txt_plate1;

    public LicensePlateView(Context context) {
        super(context);
        init(null);
    }

    public LicensePlateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LicensePlateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public LicensePlateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Both text views are found right after inflation, and the setters dereference them, so they
     * must run only after construction.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_license_plate, this, true);

        txt_plate2 = (TextView) findViewById(R.id.txt_plate2);
        txt_plate1 = (TextView) findViewById(R.id.txt_plate1);
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        txt_plate2.setTextColor(titleColor);
        txt_plate1.setTextColor(titleColor);
    }

    /**
     * Resolves a colour resource through ContextCompat and then applies it to both views.
     */
    public void setTitleTextColorResource(@ColorRes int titleColorResId) {
        setTitleColor(ContextCompat.getColor(getContext(), titleColorResId));
    }

    /**
     * Needs at least 8 chars; null or shorter text leaves both views unchanged. Example
     * "12A34567": firstTwo "12", middle "A", nextThree "345", lastTwo "67". txt_plate2 shows "67"
     * and txt_plate1 shows "345 A 12", with digits converted to Persian.
     */
    public void setPlateText(String plateText) {
        if (plateText != null && plateText.length() > 7) {
            String firstTwo = "" + plateText.subSequence(0, 2);
            // The middle part is every character between the first two and the last five. A
            // 9-character "12AB34567" gives "AB", and an 8-character text gives a single
            // character.
            String middle = "" + plateText.subSequence(2, plateText.length() - 5);
            String nextThree = "" + plateText.subSequence(plateText.length() - 5, plateText.length() - 2);
            String lastTwo = "" + plateText.subSequence(plateText.length() - 2, plateText.length());
            txt_plate2.setText(StringManager.convertEnglishNumbersToPersian(lastTwo));
            txt_plate1.setText(StringManager.convertEnglishNumbersToPersian(nextThree + " " + middle + " " + firstTwo));
        }
    }
}
