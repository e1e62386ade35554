/*
 * Factory that hands out travel controllers sharing the Context given at construction.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Models.Travel;

public class TravelController {

    private Context context = null;

    public TravelController(Context context) {
        this.context = context;
    }

    /**
     * Returns a fresh database controller on each call; no instance is cached.
     */
    public TravelDatabaseController getDbController() {
        return new TravelDatabaseController(context);
    }

    /**
     * The callback is attached before the controller is returned, so it is in place before the
     * caller starts it.
     */
    public Controller getPaymentMethods(ControllerCallback<GetTravelPaymentMethods.Response> callback,Travel travel){
        return new GetTravelPaymentMethods(context,travel).setCallbackListener(callback);

    }


}
