/*
 * A callback parameterized on the Response type a controller delivers, plus UI helpers for
 * reporting results. onStart, onProgress and onFinish are hooks. The default onFinish unregisters
 * the controller through finishedJob, so overrides must call super. Error responses become a
 * prompt: a snackbar with a retry action on a live Activity, or a toast for other contexts. A
 * please-wait dialog is shown and later dismissed through a shared field and a weak activity
 * reference, and every UI action is posted to a main-looper handler.
 */
package ir.taltelin.spotbaselib.Controllers.BaseController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.R;

import java.lang.ref.WeakReference;

public class ControllerCallback<T extends Response> {

    private ProgressDialog pleaseWaitProgressDialog = null;
    /**
     * Bound to the main looper so the helpers can be called from any thread and still touch views
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by showPleaseWaitDialog and read by dismissPleaseWaitDialog; the weak reference lets
     * a dialog that outlives its activity avoid holding it.
     */
    private WeakReference<Activity> activityWeakReference = null;

    @CallSuper
    public void onStart(Controller controller) {
    }

    @CallSuper
    public void onFinish(Controller controller, T response) {
        ((BaseController) controller).finishedJob();
    }

    /**
     * The button listener reads this field at click time, so it dismisses whichever notification
     * dialog was stored last.
     */
    AlertDialog dialog;
    public void showCNotificationDialog(Context context, String title, String body){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any exception from building or showing the dialog, for example one caused by a
                // non-activity context, is caught here and ignored.
                try {

                    dialog = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(body)
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ControllerCallback.this.dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                } catch (Exception e) {
                }

            }
        });

    }

    public void onProgress(Controller controller, T response) {
    }

    protected void handleResponseErrors(Context context, ApiResponse response) {
        // Cancelled responses never prompt, and neither does a status whose message is null or
        // empty.
        if (response.getStatus() == ApiStatusCode.Cancelled)
            return;
        String prompt = response.getStatus().getMessage(context);
        if (prompt == null || prompt.equals(""))
            return;
        // The retry action calls onRetry, which does nothing unless a subclass overrides it.
        showPrompt(context, prompt, context.getString(R.string.Retry), () -> onRetry());
    }

    protected interface OnSnackActionClicked {
        void onClick();
    }

    protected void onRetry() {
    }

    protected void showPrompt(Context context, String prompt, String action, OnSnackActionClicked onSnackActionClicked) {
        if (context == null)
            return;

        // A destroyed or finishing activity gets no prompt at all and no toast fallback; only
        // non-activity contexts get a toast.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isDestroyed() && !activity.isFinishing())
                showSnack(activity, prompt, action, onSnackActionClicked, true);
        } else
            showToast(context, prompt);
    }

    protected void showToast(Context context, String prompt) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, prompt, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a snackbar without an action: it passes null for both action and listener, so the
     * action branch in the five-argument overload is skipped.
     */
    protected void showSnack(Activity activity, String prompt, boolean longDuration) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing())
            return;
        showSnack(activity, prompt, null, null, longDuration);
    }

    protected void showRetrySnack(Activity activity, String prompt, boolean longDuration, OnSnackActionClicked onSnackActionClicked) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing())
            return;
        showSnack(activity, prompt, activity.getString(R.string.Retry), onSnackActionClicked, longDuration);
    }

    protected void showSnack(Activity activity, String prompt, String action, OnSnackActionClicked onSnackActionClicked, boolean longDuration) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Checked again inside the runnable because the activity can be destroyed between
                // the post and the run.
                if (activity == null || activity.isDestroyed() || activity.isFinishing())
                    return;
                try {

                    // Anchors the snackbar to the first CoordinatorLayout found under the decor
                    // view and falls back to the decor view itself.
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                    ViewGroup coordinatorLayout = findCoordinatorLayout(rootView);
                    if (coordinatorLayout == null)
                        coordinatorLayout = rootView;
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, prompt, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
                    // An action is attached only when a listener is given; the label alone adds
                    // nothing.
                    if (onSnackActionClicked != null)
                        snackbar.setAction(action, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSnackActionClicked.onClick();
                            }
                        });
                    snackbar.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    @Nullable
    protected void showPleaseWaitDialog(Context context, boolean cancellable){
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Only a live Activity gets a dialog; any other context is skipped silently.
                    if (context == null || !(context instanceof Activity))
                        return;
                    Activity activity = (Activity) context;
                    if (activity.isDestroyed() || activity.isFinishing())
                        return;
                    activityWeakReference = new WeakReference<>(activity);
                    // The previous dialog is dismissed before a new one is made, so only the
                    // latest one is tracked.
                    if (pleaseWaitProgressDialog != null) {
                        pleaseWaitProgressDialog.dismiss();
                    }
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(context.getString(R.string.JustAMoment));
                    // The dialog cannot be closed with back or an outside touch; only the optional
                    // negative button gives a way out, and it calls onPleaseWaitCanceled.
                    progressDialog.setCancelable(false);
                    if (cancellable)
                        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPleaseWaitCanceled();
                            }
                        });
                    progressDialog.show();
                    pleaseWaitProgressDialog = progressDialog;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    protected void dismissPleaseWaitDialog(){
        // Runs 400 ms after the call. The null check on the dialog comes before the weak reference
        // is read, so calling this before any dialog was shown returns early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pleaseWaitProgressDialog == null)
                        return;
                    Activity activity = activityWeakReference.get();
                    if (activity == null || activity.isDestroyed() || activity.isFinishing())
                        return;
                    pleaseWaitProgressDialog.dismiss();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }, 400);
    }

    /**
     * A depth-first, pre-order search that tests each child before descending into it and returns
     * the first match, or null when there is none. For example, decor, then LinearLayout, then
     * Toolbar and CoordinatorLayout as children, returns that CoordinatorLayout.
     */
    private CoordinatorLayout findCoordinatorLayout(ViewGroup root) {
        CoordinatorLayout coordinatorLayout = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof CoordinatorLayout) {
                coordinatorLayout = (CoordinatorLayout) child;
                break;
            }
            if (child instanceof ViewGroup) {
                CoordinatorLayout subLayout = findCoordinatorLayout((ViewGroup) child);
                if (subLayout != null) {
                    coordinatorLayout = subLayout;
                    break;
                }
            }
        }
        return coordinatorLayout;
    }

    /**
     * A hook for the please-wait cancel button that does nothing by default.
     */
    protected void onPleaseWaitCanceled() {

    }
}
