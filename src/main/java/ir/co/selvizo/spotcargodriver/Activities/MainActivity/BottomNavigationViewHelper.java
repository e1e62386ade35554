/*
 * A stateless static helper that changes only the given view's label visibility mode. The view's
 * items, selection and listeners are left as they are.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper {

    /**
     * Shows every item's label all the time, so the items keep equal widths and do not shift when
     * one is selected.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }
}
