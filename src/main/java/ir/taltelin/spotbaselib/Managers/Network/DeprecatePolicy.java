package ir.taltelin.spotbaselib.Managers.Network;

import android.os.Handler;
import android.os.Looper;

import ir.taltelin.spotbaselib.Activities.BaseActivity.BaseActivity;
import ir.taltelin.spotbaselib.Annotations.AlertUpDateActivity;
import ir.taltelin.spotbaselib.Managers.Tools.Reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Reacts to NeedsToUpdateApp (409) by showing an update screen, at most once while one is pending.
 */
public class DeprecatePolicy {
    public static ArrayList<ApiStatusCode> handlableCodes = new ArrayList<>(Arrays.asList(ApiStatusCode.NeedsToUpdateApp));
    private boolean isResolving = false;
    private static DeprecatePolicy deprecatePolicy;

    private DeprecatePolicy() {
    }

    static DeprecatePolicy getInstance() {
        if (deprecatePolicy == null)
            deprecatePolicy = new DeprecatePolicy();
        return deprecatePolicy;
    }

    /**
     * The listener is told of the failure on every call, even while an update screen is already
     * pending.
     */
    synchronized void resolve(final ApiRequest apiRequest, final ApiResponse apiResponse) {
        if (apiRequest.onResponseListener != null)
            apiRequest.onResponseListener.onFinish(apiRequest,apiResponse,false);
        if (isResolving)
            return;
        // Prefer an app-provided update activity annotated with @AlertUpDateActivity, otherwise fall back to the default one
        final Set<Class> classes = Reflection.getClassesAnnotatedWith(apiRequest.context, AlertUpDateActivity.class, "ir.taltelin", 1);
        final boolean appActivity = classes != null && classes.size() > 0 &&
                Reflection.isClassOfType((Class<?>) classes.toArray()[0], ir.taltelin.spotbaselib.Activities.BaseActivity.AlertUpDateActivity.class);
        // Decided first: a request that can show no screen leaves the flag as it found it.
        if (!appActivity && !(apiRequest.context instanceof BaseActivity))
            return;
        isResolving = true;
        // UI work is posted to the main thread. isResolving stays true once a screen is shown. It
        // is cleared only when showing it throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (appActivity) {

                        // newInstance needs a public no-arg constructor. Any failure lands in the
                        // catch and clears isResolving.
                        ir.taltelin.spotbaselib.Activities.BaseActivity.AlertUpDateActivity activity = (ir.taltelin.spotbaselib.Activities.BaseActivity.AlertUpDateActivity) ((Class<?>) classes.toArray()[0]).newInstance();
                        activity.show(apiRequest);
                    } else {
                        ir.taltelin.spotbaselib.Activities.BaseActivity.AlertUpDateActivity.goAlertUpActivity((BaseActivity) apiRequest.context, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isResolving = false;
                }
            }
        });
    }
}
