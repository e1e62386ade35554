/*
 * Queries the account notification-status endpoint with a POST whose body carries fixed values:
 * skip 0, count 10 and an empty overrideValue. It forwards the start and finish events to
 * callbackListener. start saves the queue, rebuilds the body on every call, has generateApiRequest
 * prepare apiRequest and starts it. The reply reaches listeners wrapped in the nested Response.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class GetWorkingStatus extends BaseController {

    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;

    /**
     * Relays lifecycle events: onStart passes this controller, and onFinish passes it together
     * with the reply wrapped in Response. Both events are skipped when no listener is set.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetWorkingStatus.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            Response response = new Response(aApiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetWorkingStatus.this, response);
        }
    };

    public GetWorkingStatus(Context context) {
        super(context);
    }

    @Override
    protected RequestQueue getRequestQueue() {
        // Returns the queue saved by start; before start it is null.
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue aRequestQueue) {
        this.requestQueue = aRequestQueue;
        String url = C.Api.getApiPath("account/GetNotificationStatus");
        // A fresh object on each call, so starting again sends the same three values instead of
        // adding to an older body.
        requestBody = new JsonObject();
        requestBody.addProperty("skip", 0);
        requestBody.addProperty("count", 10);
        requestBody.addProperty("overrideValue", "");

        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse);
        apiRequest.start(requestQueue);

        return this;
    }


    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        public Response(ApiResponse aResponse) {
            super(aResponse);
        }
    }
}
