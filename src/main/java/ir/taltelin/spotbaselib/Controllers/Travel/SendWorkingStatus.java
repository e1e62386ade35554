/*
 * Sends one POST to the account/SetNotificationStatus API path with a JSON body holding the single
 * boolean property active, then reports the outcome to the listener set on the controller. start
 * records the queue, builds the body, creates the request through the base class and starts it.
 * The onApiResponse bridge relays the request's start and finish events, wrapping the raw API
 * response in this class's Response type.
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

public class SendWorkingStatus extends BaseController {
    private RequestQueue requestQueue = null;

    private JsonObject requestBody = null;
    /**
     * Boxed flag that the one-argument constructor leaves at false, so that form always reports
     * inactive.
     */
    private Boolean isActive=false;

    public SendWorkingStatus(Context context) {
        super(context);
    }
    public SendWorkingStatus(Context context,Boolean isActive) {
        super(context);
        this.isActive=isActive;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Kept so getRequestQueue returns the queue this controller was started on; it stays null
        // until start runs.
        this.requestQueue = requestQueue;


        String url = C.Api.getApiPath("account/SetNotificationStatus");
        // The body is rebuilt on every start call, so it carries the value isActive has at that
        // moment.
        requestBody=new JsonObject();
        requestBody.addProperty("active", isActive);

        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse);
        this.apiRequest.start(this.requestQueue);

        return this;
    }

    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest request) {
            // Without a listener, both events are dropped silently.
            if (callbackListener != null)
                callbackListener.onStart(SendWorkingStatus.this);
        }

        @Override
        public void onFinish(ApiRequest request, ApiResponse response, boolean success) {
           // The response is wrapped whether or not the call succeeded; that flag is not passed to
           // the listener.
           Response controllerResp = new Response(response);

            if (callbackListener != null) {
                callbackListener.onFinish(SendWorkingStatus.this, controllerResp);
            }
        }

    };

    public static class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        public Response(ApiResponse response) {
            super(response);
        }


        public String getDeviceID() {
            return getApiResponse().getDataField("deviceId").getAsString();
        }

        public String getDevicePassword() {
            return getApiResponse().getDataField("devicePassword").getAsString();
        }
    }
}
