/*
 * Loads a single carriage by id and lets the caller read its travel status. start posts {"id": id}
 * to the carriage lookup endpoint on the given queue, and the reply reaches the inherited
 * callbackListener through onStart and onFinish. The Response adds getStatus, which digs the
 * status out of the returned data and returns -1 whenever it cannot.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

import org.json.JSONException;

public class GetCargoController extends BaseController {

    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    private String id;

    /**
     * Constructor of current class to send header-requests to server
     *
     * @param context app context
     */
    public GetCargoController(final Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        String url = C.Api.getApiPath("/carriage/GetCarriageById");

        //create request body
        requestBody = new JsonObject();
        // A null id is sent as "id": null.
        requestBody.addProperty("id", id);

        //create and start request
        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse);
        apiRequest.start(this.requestQueue);
        return this;
    }

    //============================================ Listeners ============================================

    /**
     * on cargo api response
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {

        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null){
                callbackListener.onStart(GetCargoController.this);
            }
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Built whether or not success is true; getStatus then reports -1 for an unsuccessful
            // reply.
            Response response = new Response(apiResponse);
            if (callbackListener != null){
                callbackListener.onFinish(GetCargoController.this, response);
            }
        }
    };

    //============================================ Response ============================================

    /**
     * Response class for fetching a cargo
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        Response(ApiResponse apiResponse) {
            super(apiResponse);
        }

        /**
         * Returns the travel status from the data, or -1 when the reply was not successful or the
         * value can't be read.
         */
        public int getStatus() throws JSONException {
            // Checked first so a failed reply gives -1 without touching its data.
            if (!apiResponse.wasSuccessful()) {
                return -1;
            }

            int status;
            try {
                // Reads data.travelTime.status; for data {"travelTime":{"status":5}} this gives 5.
                status = this.apiResponse.getData().getAsJsonObject("travelTime").get("status").getAsInt();
            } catch (Exception e) {
                // Any failure along the path, such as a missing travelTime object, a missing
                // status or a non-numeric value, ends here with -1 and a logged exception rather
                // than an error thrown to the caller.
                status = -1;
                Logger.logException(e);
            }

            return status;
        }
    }
}
