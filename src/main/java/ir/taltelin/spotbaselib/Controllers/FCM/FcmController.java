/*
 * Creates a token-sending controller bound to the stored Context and attaches the given callback.
 */
package ir.taltelin.spotbaselib.Controllers.FCM;

import android.content.Context;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;

public class FcmController {
    private Context context = null;

    public FcmController(Context context) {
        this.context = context;
    }

    /**
     * Nothing is sent here; the returned controller posts the token only once start(RequestQueue)
     * is called on it.
     */
    public Controller sendRegistrationToken(String token, ControllerCallback callbackListener){
        return new SendFcmTokenController(context, token).setCallbackListener(callbackListener);
    }
}
