/*
 * Fetches one transit for the driver by posting its waybill id to the transit lookup endpoint.
 * start stores the queue, builds a body of the form {"Id": wayBillID} and queues the request. The
 * reply reaches the inherited callbackListener through onStart and then onFinish, wrapped in a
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

/**
 * Class for get information about a specific transit
 */
public class GetAccountDetails extends BaseController {

    private RequestQueue                 requestQueue   = null;
    private JsonObject                   requestBody    = null;

    /**
     * Sent as the Id field; the one-argument constructor leaves it null, so the body becomes
     * {"Id": null}.
     */
    private String wayBillID;
    /**
     * Constructor
     *
     * @param context app context
     */
    public GetAccountDetails(final Context context) {
        super(context);
    }

    public GetAccountDetails(final Context context,String wayBillID) {
        super(context);
        this.wayBillID= wayBillID;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(final RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        String url = C.Api.getApiPath("/transit/GetTransitByDriver");
        //create request body
        requestBody = new JsonObject();
        // The key is capitalised Id, unlike the lowercase id sent by the other controllers in this
        // package.
        requestBody.addProperty("Id", wayBillID);
        //create and start request
        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse);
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
                callbackListener.onStart(GetAccountDetails.this);
            }
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Built whether or not success is true, so the listener reads the outcome from the
            // Response.
            Response response = new Response(apiResponse);
            if (callbackListener != null){
                callbackListener.onFinish(GetAccountDetails.this, response);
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
