/*
 * Asks the server to cancel a carriage for the driver, identified by the travel id given to the
 * constructor. start builds a body of the form {"id": travelId}, posts it to the carriage cancel
 * endpoint and queues it on the given queue. The reply reaches the inherited callbackListener
 * through onStart and then onFinish, wrapped in a Response that adds nothing to the base class.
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

public class GetCancel extends BaseController {

    private RequestQueue                 requestQueue   = null;
    private JsonObject                   requestBody    = null;

    private long                         startTime      = 0;
    /**
     * Only field sent in the body; a null id is sent as JSON null.
     */
    private String                       travelId       = null;


    /**
     * Constructor
     */
    public GetCancel(Context context, String travelId){
        super(context);
        this.travelId =travelId;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        String url = C.Api.getApiPath("carriage/CancelCarriageByDriver");

        requestBody = new JsonObject();
        requestBody.addProperty("id",travelId);

        // The request built here is what apiRequest.start queues next, so this call must come
        // first.
        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody , onApiResponse);
        startTime = System.currentTimeMillis();
        apiRequest.start(this.requestQueue);
        return this;
    }

    /**
     * on response api
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null){
                callbackListener.onStart(GetCancel.this);
            }
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Built whether or not success is true; the listener reads the outcome from the
            // Response.
            Response response = new Response(apiResponse);
            if (callbackListener != null){
                callbackListener.onFinish(GetCancel.this, response);
            }
        }
    };

    /**
     * API response object
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        public Response(ApiResponse apiResponse) {
            super(apiResponse);
        }

    }
}
