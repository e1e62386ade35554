/*
 * Posts a push-notification registration token to the account/RegisterPushNotification API and
 * tracks in SettingsManager whether the server has it. start stores the queue, builds a POST with
 * body {"id": token} and the base headers through generateApiRequest, then starts the request held
 * in apiRequest. onApiResponse relays start and finish events to callbackListener.
 */
package ir.taltelin.spotbaselib.Controllers.FCM;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.Response;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class SendFcmTokenController extends BaseController {
    private RequestQueue requestQueue = null;
    private String token = null;

    public SendFcmTokenController(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Stored before the request is built so getRequestQueue returns this queue rather than
        // null while the request is alive.
        this.requestQueue = requestQueue;

        String URL = C.Api.getApiPath("account/RegisterPushNotification");

        JsonObject body = new JsonObject();
        body.addProperty("id", this.token);



        generateApiRequest(InternetManager.Methods.POST,
                URL,
                getBaseHeaders(),
                body,
                onApiResponse);

        apiRequest.start(requestQueue);

        return this;
    }

    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            // The sent flag is cleared at the start of every attempt, so a failed resend leaves it
            // false rather than a stale true.
            SettingsManager.setIsGcmTokenSentToServer(false);
            if (callbackListener != null) callbackListener.onStart(SendFcmTokenController.this);
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Only a response reporting success sets the flag; callbackListener is notified either
            // way, with the response wrapped in Response.
            if (apiResponse.wasSuccessful())
                SettingsManager.setIsGcmTokenSentToServer(true);

            if (callbackListener != null)
                callbackListener.onFinish(SendFcmTokenController.this, new Response(apiResponse));
        }
    };


    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
