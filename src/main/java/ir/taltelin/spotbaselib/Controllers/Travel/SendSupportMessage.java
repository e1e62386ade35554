/*
 * Sends a support message. The description given to the constructor goes into a JSON body with a
 * fixed numeric title and is posted to the account support-message endpoint with the base headers.
 * The start event and the reply, wrapped in Response, reach callbackListener. Unlike its sibling
 * controllers, Response here is a static nested class, so it can be built without a controller
 * instance; it reads deviceId and devicePassword from the reply's data.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class SendSupportMessage extends BaseController {

    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    /**
     * Defaults to an empty string, so the one-argument constructor sends "" as the description
     * rather than a JSON null.
     */
    private String message = "";

    /**
     * Forwards the request's start and finish events to the callback listener.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(SendSupportMessage.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            Response response = new Response(aApiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(SendSupportMessage.this, response);
        }
    };

    public SendSupportMessage(Context context) {
        super(context);
    }

    public SendSupportMessage(Context context, String msgDescription) {
        super(context);
        this.message = msgDescription;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue rq) {
        this.requestQueue = rq;

        String url = C.Api.getApiPath("account/GetSupportMessage");

        requestBody = new JsonObject();

        // title is sent as the JSON number 21 for every message, not as a string.
        requestBody.addProperty("title", 21);
        requestBody.addProperty("description", this.message);

        generateApiRequest(InternetManager.Methods.POST,
                url,
                getBaseHeaders(), requestBody,
                onApiResponse);
        // this.requestQueue holds the same rq saved above, and getRequestQueue returns it
        // afterwards.
        apiRequest.start(this.requestQueue);
        return this;
    }

    public static class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        //Important: It's gotta be public to be used out of this class
        public Response(ApiResponse aResponse) {
            super(aResponse);
        }

        /**
         * Reads deviceId from the data through getApiResponse and returns it with Gson's
         * getAsString, which also turns a numeric value into its text. It does not check whether
         * the request succeeded.
         */
        public String getDeviceID() {

            JsonElement deviceIdField = getApiResponse().getDataField("deviceId");

            return deviceIdField.getAsString();
        }

        /**
         * Works like getDeviceID but reads the devicePassword field.
         */
        public String getDevicePassword(){

            JsonElement devicePasswordField = getApiResponse().getDataField("devicePassword");

            return devicePasswordField.getAsString();
        }

    }
}
