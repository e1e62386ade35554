/*
 * Asks the server for a support phone number by posting a pair of coordinates. The only
 * constructor stores latitude and longitude as plain doubles. start puts them in a JSON body,
 * generates a POST with the base headers and onApiResponse, and starts it on the given queue.
 * onApiResponse hands the start event and the wrapped reply to callbackListener when one is set.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Models.TravelTime;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

import java.util.List;

import org.json.JSONException;

public class GetPhoneNumber extends BaseController {
    private RequestQueue requestQueue = null;
    private Location location = null;
    private JsonObject requestBody = null;
    /**
     * Primitive doubles, so they can never be null; the constructor sets both.
     */
    private double latitude =0;
    private double longitude =0;

    /**
     * Adds getTravelTimes on top of the base Response.
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        /**
         * Package-private; instances come from onApiResponse when a request finishes.
         */
        Response(ApiResponse apiResponse) {
            super(apiResponse);

        }

        /**
         * Returns null when apiResponse reports the call was not successful.
         */
        public List<TravelTime> getTravelTimes() throws JSONException {
            if (!apiResponse.wasSuccessful())
                return null;
            return null;
        }
    }

    /**
     * The coordinates are stored as given, with no range check; for example 35.7 and 51.4 are sent
     * unchanged.
     */
    public GetPhoneNumber(Context context , double latitude_, double longitude_) {
        super(context);
        this.latitude=latitude_;
        this.longitude=longitude_;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    /**
     * Handed to generateApiRequest; each event first checks that a listener exists.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetPhoneNumber.this);
        }

        // The success flag is not passed on, so the listener gets a Response whether or not the
        // call succeeded.
        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            Response response = new Response(apiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetPhoneNumber.this, response);
        }
    };

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Stored before the body is built.
        this.requestQueue = requestQueue;

        String apiPath = C.Api.getApiPath("application/SupportPhoneNumber");

        requestBody = new JsonObject();

        // Both values go out as JSON numbers under the keys latitude and longitude.
        requestBody.addProperty("latitude",latitude);
        requestBody.addProperty("longitude",longitude);
        generateApiRequest(InternetManager.Methods.POST, apiPath, getBaseHeaders(), requestBody, onApiResponse);
        // Starts the request built by generateApiRequest on the queue passed to start.
        apiRequest.start(this.requestQueue);
        return this;
    }
}
