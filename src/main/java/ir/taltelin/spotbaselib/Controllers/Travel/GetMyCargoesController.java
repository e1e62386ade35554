/*
 * Asks the server for the driver's active transits with a POST. start records the queue, resolves
 * the transit path, and generates the request with the base headers and onApiResponse. It then
 * starts the request on that queue. onApiResponse forwards the start and finish events to
 * callbackListener and wraps each reply in the nested Response. The Location passed to the second
 * constructor is kept in a field.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.Models.TravelTime;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

import java.util.List;

import org.json.JSONException;

public class GetMyCargoesController extends BaseController {
    private RequestQueue requestQueue = null;
    private Location location = null;
    private JsonObject requestBody = null;

    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        /**
         * Package-private, so outside code cannot create these; onApiResponse builds one for each
         * finished request.
         */
        Response(ApiResponse apiResponse) {
            super(apiResponse);

        }

        /**
         * Checks apiResponse.wasSuccessful first and returns null for a failed reply.
         */
        public List<TravelTime> getTravelTimes() throws JSONException {
            if (!apiResponse.wasSuccessful())
                return null;
            return null;
        }
    }

    public GetMyCargoesController(Context context) {
        super(context);
    }

    /**
     * Stores the location; the single-argument constructor leaves it null.
     */
    public GetMyCargoesController(Context context, Location location) {
        super(context);
        this.location = location;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    /**
     * Built as an instance field and handed to generateApiRequest; events are skipped while
     * callbackListener is null.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetMyCargoesController.this);
        }

        // The success flag is not passed on, so the listener gets a Response whether or not the
        // call succeeded.
        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            Response response = new Response(apiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetMyCargoesController.this, response);
        }
    };

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Stored on this controller before the request is built.
        this.requestQueue = requestQueue;

        String apiPath = C.Api.getApiPath("transit/GetActiveTransitsByDriver");
        // start builds no JSON body before this call; requestBody is passed as the field currently
        // holds it.
        generateApiRequest(InternetManager.Methods.POST, apiPath, getBaseHeaders(), requestBody, onApiResponse);
        // Starts the generated request on the queue passed to start.
        apiRequest.start(this.requestQueue);
        return this;
    }
}
