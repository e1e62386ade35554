/*
 * Fetches the list of products with a body-less POST to the account products endpoint. start
 * stores the queue and queues the request. The reply is handed to the inherited callbackListener
 * through onStart and then onFinish. The Response it receives gives the products entry of the data
 * as raw JSON.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import com.google.gson.JsonElement;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

/**
 * Controller class for fetching all products
 */
public class GetAllProductsController extends BaseController {

    private RequestQueue requestQueue = null;

    /**
     * Constructor of current class to send header-requests to server
     *
     * @param context app context
     */
    public GetAllProductsController(final Context context) {
        super(context);
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    @Override
    public Controller start(final RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        String url = C.Api.getApiPath("/account/GetProducts");
        // No body is passed, so the request carries only the base headers.
        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), null, onApiResponse);
        // Takes the queue from the parameter, which is the same object just stored in the field.
        apiRequest.start(requestQueue);
            return this;
    }

    //============================================ Listeners ============================================

    /**
     * on products api response
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {

        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null){
                callbackListener.onStart(GetAllProductsController.this);
            }
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Built whether or not success is true; callers inspect the Response to tell a failed
            // call.
            Response response = new Response(apiResponse);
            if (callbackListener != null){
                callbackListener.onFinish(GetAllProductsController.this, response);
            }
        }
    };

    //============================================ Response ============================================

    /**
     * Response class for fetching all products
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        /**
         * Package-private, so only this controller creates responses of this type.
         */
        Response(ApiResponse apiResponse) {
            super(apiResponse);
        }

        /**
         * Reads the "products" entry of the response data and returns it as raw JSON.
         */
        public JsonElement getProducts(){
            return apiResponse.getDataField("products");
        }
    }
}
