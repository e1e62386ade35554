/*
 * Requests the driver's profile from the server with a POST to the account profile path. start
 * stores the queue and builds a body with skip 0, count 10 and an empty overrideValue. It hands
 * the method, path, base headers, body and onApiResponse to generateApiRequest, then starts
 * apiRequest on the queue. Replies come back through onApiResponse, which wraps each ApiResponse
 * in the nested Response and passes it to callbackListener when one is set.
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

public class GetDriverDetails extends BaseController {
    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    private long startTime = 0;

    /**
     * Adds nothing to the base Response; callers read the reply through what the base class
     * exposes.
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        public Response(ApiResponse apiResponse) {
            super(apiResponse);
        }
    }

    public GetDriverDetails(Context context) {
        super(context);
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * As an instance field it is built before the constructor body runs, so it exists by the time
     * start passes it on.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetDriverDetails.this);
        }

        // The success flag is not passed on, so the listener gets a Response whether or not the
        // call succeeded.
        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            Response response = new Response(apiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetDriverDetails.this, response);
        }
    };

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Stored so getRequestQueue can return the queue in use.
        this.requestQueue = requestQueue;

        String apiPath = C.Api.getApiPath("/account/GetProfileDriver");

        requestBody = new JsonObject();
        // skip and count are fixed, so each call sends the same window: skip 0, count 10.
        requestBody.addProperty("skip", 0);
        requestBody.addProperty("count", 10);
        // Sent as an empty string rather than left out of the body.
        requestBody.addProperty("overrideValue", "");

        generateApiRequest(InternetManager.Methods.POST, apiPath, getBaseHeaders(), requestBody, onApiResponse);
        startTime = System.currentTimeMillis();
        // Hands the request that generateApiRequest prepared to the queue passed in to start.
        apiRequest.start(this.requestQueue);
        return this;
    }
}
