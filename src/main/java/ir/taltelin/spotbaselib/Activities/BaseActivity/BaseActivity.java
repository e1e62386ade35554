/*
 * Base activity that keeps a snapshot of the stored auth token and user JSON, compares it with the
 * stored values on each resume, and reports login, logout or user changes to overridable hooks and
 * to registered controllers. The snapshot is taken in onCreate and retaken after every check, so
 * each change is reported once. requestUserAuthentication finds an authentication class by
 * annotation through reflection and hands this activity to a new instance of it on the main
 * thread. The userIsAuthenticating flag blocks overlapping requests until a cancel, an
 * authentication activity result or a failed lookup clears it. finish cancels and drops all
 * controllers.
 */
package ir.taltelin.spotbaselib.Activities.BaseActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.Reflection;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Models.User;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar = null;

    private boolean usesDefaultWrap = false;
    private ViewGroup contentContainer = null;

    private ProgressDialog pleaseWaitProgressDialog = null;

    /**
     * Kept non-null (empty when no token is stored), so the equals calls in
     * checkAndNotifyUserStatus never dereference null.
     */
    private String lastUserAuthToken = "";
    private String lastUserJson = "";
    private boolean isAuthBroadcastReceiverRegistered = false;
    private boolean onResumeCalledAfterOnCreate = true;
    /**
     * Guards requestUserAuthentication against overlapping requests; cleared by onActivityResult
     * for the authentication request code, by the cancel listener, or by any early return.
     */
    private boolean userIsAuthenticating = false;


    /**
     * Copy-on-write iteration works on a snapshot, so a controller may register or unregister
     * during the loops below without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<BaseController> controllers = new CopyOnWriteArrayList<>();

    public void registerController(BaseController controller) {
        controllers.add(controller);
    }

    public void unregisterController(BaseController controller) {
        controllers.remove(controller);
    }

    public void cancelAllControllers() {
        for (BaseController controller : controllers) {
            controller.cancel();
        }

        // Clearing after the loop also drops controllers added during it; those were not in the
        // snapshot and were never canceled.
        controllers.clear();
    }

    /**
     * Any status other than the three checked values reaches no controller.
     */
    public void notifyControllersForAuthenticationStatus(BaseController.AuthStatus authStatus) {
        for (BaseController controller : controllers) {
            if (authStatus == BaseController.AuthStatus.logged_in) {
                controller.onLogin();
            } else if (authStatus == BaseController.AuthStatus.logged_out) {
                controller.onLogout();
            } else if (authStatus == BaseController.AuthStatus.authenticationCanceled) {
                controller.onAuthenticationCanceled();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == C.ActivityCodes.AuthenticationActivity) {
            // Only a cancel result fires callbacks; a login is reported by the token check in
            // onResume, which runs after this.
            userIsAuthenticating = false;

            if (resultCode == Activity.RESULT_CANCELED) {
                this.onAuthenticationCanceled();
                this.notifyControllersForAuthenticationStatus(BaseController.AuthStatus.authenticationCanceled);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate compares against the snapshot onCreate just took, so it
        // reports nothing unless the stored token or user changed in between.
        checkAndNotifyUserStatus();
        onResumeCalledAfterOnCreate = false;
    }

    @Override
    public void finish() {
        // Controllers are canceled before super.finish, so none stays registered once the activity
        // is finishing.
        cancelAllControllers();
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captureCurrentUserStatus();
        onResumeCalledAfterOnCreate = true;
    }

    private void captureCurrentUserStatus() {
        lastUserAuthToken = SettingsManager.getCurrentToken();
        if (lastUserAuthToken == null)
            lastUserAuthToken = "";

        User currentUser = SettingsManager.getCurrentUser();
        if (currentUser != null) {
            lastUserJson = currentUser.toJson().toString();
        } else {
            lastUserJson = "";
        }
    }

    private void checkAndNotifyUserStatus() {
        String currentToken = SettingsManager.getCurrentToken();
        if (currentToken == null) {
            currentToken = "";
        }

        // Worked cases: "" to "abc" reports a login; "abc" to "" reports a logout. "abc" to "x"
        // also reports a logout, because a token needs more than one character to count as logged
        // in.
        if (!lastUserAuthToken.equals(currentToken)) {
            if (currentToken.length() > 1) {
                this.onLoggedIn();
                this.notifyControllersForAuthenticationStatus(BaseController.AuthStatus.logged_in);
            } else {
                this.onLoggedOut();
                this.notifyControllersForAuthenticationStatus(BaseController.AuthStatus.logged_out);
            }
        } else {
            // With an unchanged token, only a change in the user's JSON fires onUserInfoChanged; a
            // null stored user fires nothing.
            User currentUser = SettingsManager.getCurrentUser();
            if (currentUser != null) {
                if (!lastUserJson.equals(currentUser.toJson().toString())) {
                    onUserInfoChanged();
                }
            }
        }

        // Retaking the snapshot here keeps the next resume from reporting the same change again.
        captureCurrentUserStatus();
    }

    /**
     * These hooks do nothing by default. In checkAndNotifyUserStatus and onActivityResult each
     * hook runs before controllers hear the same event; the cancel listener in
     * requestUserAuthentication notifies only controllers.
     */
    protected void onLoggedIn() {

    }

    protected void onLoggedOut() {

    }

    protected void onUserInfoChanged() {

    }

    protected void onAuthenticationCanceled() {

    }

    public void requestUserAuthentication(final boolean needsToAskUser) {
        Logger.debugLog("Authentication", "userIsAuthenticating: " + userIsAuthenticating);


        // A second call while a request is pending is dropped rather than queued, and
        // needsToAskUser from that call is lost.
        if (userIsAuthenticating) {
            return;
        }

        Logger.debugLog("Authentication", "STARTED");

        userIsAuthenticating = true;

        Set<Class> classesAnnotatedWithAuthenticationActivity =
                Reflection.getClassesAnnotatedWith(this, ir.taltelin.spotbaselib.Annotations.AuthenticationActivity.class, "ir.taltelin", 1);

        if (classesAnnotatedWithAuthenticationActivity == null || classesAnnotatedWithAuthenticationActivity.size() == 0) {
            Logger.debugLog("Authentication Request", "No class annotated with @AuthenticationActivity is found.");
            userIsAuthenticating = false;
            return;
        }

        Object[] objects = classesAnnotatedWithAuthenticationActivity.toArray();
        // Only the first element is used; if several classes carry the annotation, which one is
        // picked depends on the returned set's iteration order.
        final Class foundClass = (Class) objects[0];
        if (!Reflection.isClassOfType(foundClass, AuthenticationActivity.class)) {
            Logger.debugLog("Authentication Request", "The authentication annotated class must be type of " + AuthenticationActivity.class.getName());
            userIsAuthenticating = false;
            return;
        }

        // Posting to the main looper means the instance creation and its callback run on the UI
        // thread even when this method is called from another thread.
        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                AuthenticationActivity authenticationActivityInstance = null;

                try {
                    // This builds a plain object through the no-argument constructor; the activity
                    // is not launched by the system here, only its method is called.
                    authenticationActivityInstance = (AuthenticationActivity) foundClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debugLog("Authentication Request", "Couldn't make instance of " + foundClass.getName());
                    userIsAuthenticating = false;
                    return;
                }

                // Only a cancel clears the flag here; on other outcomes it stays set until
                // onActivityResult receives the authentication request code.
                authenticationActivityInstance.onAutomatedAuthenticationRequest(BaseActivity.this, needsToAskUser, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        userIsAuthenticating = false;
                        notifyControllersForAuthenticationStatus(BaseController.AuthStatus.authenticationCanceled);
                    }
                });
            }
        };

        mainHandler.post(myRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The Up arrow finishes the activity, which also cancels controllers. The super result is
        // ignored, so every other item returns false.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return false;
    }

    protected void makeRtl() {
        Configuration configuration = getResources().getConfiguration();
        // The locale is used only to derive right-to-left layout direction; the configuration's
        // own locale is not changed here.
        configuration.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * contentContainer is never assigned in this class, so this returns the window's decor view
     * unless a subclass can set it.
     */
    protected ViewGroup getContentContainer() {
        if (contentContainer != null) {
            return contentContainer;
        }

        return (ViewGroup) this.getWindow().getDecorView();
    }
}
