package ir.taltelin.spotbaselib.Activities.BaseActivity;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screen that logs a user in when a request needs it. BaseActivity finds the
 * subclass annotated with @ir.taltelin.spotbaselib.Annotations.AuthenticationActivity, makes an
 * instance with its public no-argument constructor and calls onAutomatedAuthenticationRequest.
 */
public abstract class AuthenticationActivity extends AppCompatActivity {

    /**
     * Starts the login from the given activity (a result with request code
     * C.ActivityCodes.AuthenticationActivity, 100, reaches it); onCancelListener is called when the user
     * gives up.
     */
    public abstract void onAutomatedAuthenticationRequest(BaseActivity activity, boolean needsToAskUser,
                                                          DialogInterface.OnCancelListener onCancelListener);
}
