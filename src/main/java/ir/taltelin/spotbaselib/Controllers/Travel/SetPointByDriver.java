/*
 * Posts a point for one item to the /transit/SetPointByDriver API path, sending the integer value
 * and string id given to the constructor as a JSON body. start stores the queue, builds the body,
 * creates the request through the base class's generateApiRequest and starts it. The onApiResponse
 * bridge then passes start and finish events to any registered listener, with the response wrapped
 * in this class's Response.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class SetPointByDriver extends BaseController {
    private RequestQueue requestQueue = null;
    /**
     * Fixed at construction; if it is null, Gson's addProperty writes it into the body as a JSON
     * null rather than leaving the key out.
     */
    private String id=null;
    private int value=0;

    public SetPointByDriver(Context context,String id,int value) {
        super(context);
        this.id=id;
        this.value=value;

    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Stored so getRequestQueue can hand back the queue in use; it stays null until start
        // runs.
        this.requestQueue = requestQueue;
        PreferenceManager.getDefaultSharedPreferences(context);

        String url = C.Api.getApiPath("/transit/SetPointByDriver");
        // A new body is built on each call; with value 5 and id "a1" it serialises as
        // {"value":5,"id":"a1"}.
        JsonObject requestBody=new JsonObject();
        requestBody.addProperty("value", value);
        requestBody.addProperty("id", id);

        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse);
        this.apiRequest.start(this.requestQueue);

        return this;
    }

    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        // Listener calls are skipped when no listener is set. onFinish forwards only the wrapped
        // response, not success.
        @Override
        public void onStart(ApiRequest request) {
            if (callbackListener != null)
                callbackListener.onStart(SetPointByDriver.this);
        }

        @Override
        public void onFinish(ApiRequest request, ApiResponse response, boolean success) {
            SetPointByDriver.Response controllerResp = new SetPointByDriver.Response(response);

            if (callbackListener != null) {
                callbackListener.onFinish(SetPointByDriver.this, controllerResp);
            }
        }

    };

    public static class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        public Response(ApiResponse response) {
            super(response);
        }

        /**
         * Reads from the data section of the wrapped API response through the base Response's
         * getApiResponse, as does getDevicePassword.
         */
        public String getDeviceID() {
            return getApiResponse().getDataField("deviceId").getAsString();
        }

        public String getDevicePassword() {
            return getApiResponse().getDataField("devicePassword").getAsString();
        }
    }
}
