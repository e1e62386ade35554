/*
 * Sends a driver's delay report to the server as a description attached to a travel id. The
 * constructor only stores the three strings. start builds a JSON body whose description joins the
 * time span, a fixed label and the reason id. It then issues a POST through the base class's
 * generateApiRequest and starts the resulting apiRequest on the queue it was given. Progress
 * reaches callbackListener through onApiResponse, which wraps the server reply in the nested
 * Response.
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

public class GetDelay extends BaseController {
    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    private long startTime = 0;
   private int travelId ;
    private String  reasonID;
    private String  travelID;
    private String  timeSpan;

    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        public Response(ApiResponse apiResponse) {
            super(apiResponse);
        }
    }

    /**
     * Arguments arrive as time span, travel id, reason id, an order that differs from the field
     * declarations, so callers must match this parameter order and not the field order.
     */
    public GetDelay(Context context,String timeSpan_,String travelID_,String reasonID_) {
        super(context);
        this.travelID = travelID_;
        this.timeSpan =timeSpan_;
        this.reasonID= reasonID_;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Handed to generateApiRequest in start; each event is dropped when callbackListener is null,
     * so a controller with no listener still sends its request.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetDelay.this);
        }

        // The success flag is not passed on, so the listener gets a Response whether or not the
        // call succeeded.
        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            Response response = new Response(apiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetDelay.this, response);
        }
    };

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Kept so getRequestQueue reports the queue this request was started on.
        this.requestQueue = requestQueue;

        String apiPath = C.Api.getApiPath("transit/SetDescriptionByDriver");

        requestBody = new JsonObject();
        // Built as timeSpan, then the fixed label, then reasonID, with nothing inserted between
        // them; for example "15" and "3" give "15", the label, then "3". A null argument becomes
        // the text "null" through string concatenation.
        String description=timeSpan+"تاخیر به علت :"+reasonID;
        requestBody.addProperty("id", travelID);
        requestBody.addProperty("description", description);

        // apiRequest is started only after this call, which receives the method, path, base
        // headers, body and callback that the request is made from.
        generateApiRequest(InternetManager.Methods.POST, apiPath, getBaseHeaders(), requestBody, onApiResponse);
        // Wall-clock milliseconds taken just before the request is started.
        startTime = System.currentTimeMillis();
        apiRequest.start(this.requestQueue);
        // Returns this controller so the caller can keep or chain it.
        return this;
    }
}
