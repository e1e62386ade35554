/*
 * Searches the server for carriages near the driver, with optional filters. The constructors fill
 * the filter fields: origin and destination city ids, price bounds, a radius and a Location. start
 * turns these into a JSON body with skip 0 and count 10 and adds coordinates only when a location
 * is set. It then generates and starts a POST on the given queue. onApiResponse relays the start
 * and finish events to callbackListener and wraps each reply in the nested Response.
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

public class GetNearCargoesController extends BaseController {
    private RequestQueue requestQueue = null;
    private Location location = null;
    private JsonObject requestBody = null;
    /**
     * Each filter stays null unless the full constructor supplies it.
     */
    private String originCityId = null;
    private String destinationCityId = null;
    private Double minimumPrice = null;
    private Double maximumPrice = null;
    /**
     * Defaults to 100 for the two shorter constructors; the full constructor overwrites it, even
     * with null.
     */
    private Integer radius = 100;

    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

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

    public GetNearCargoesController(Context context) {
        super(context);
    }

    public GetNearCargoesController(Context context, Location location) {
        super(context);
        this.location = location;
    }

    /**
     * Any of the boxed arguments may be null; start passes them to addProperty unchanged.
     */
    public GetNearCargoesController(Context context, Location location, String originCityId, String destinationCityId, Double minimumPrice, Double maximumPrice, Integer radius) {
        super(context);
        this.location = location;
        this.originCityId = originCityId;
        this.destinationCityId = destinationCityId;
        this.minimumPrice = minimumPrice;
        this.maximumPrice = maximumPrice;
        this.radius = radius;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    /**
     * Handed to generateApiRequest; a null callbackListener makes both events no-ops without
     * stopping the request.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetNearCargoesController.this);
        }

        // The success flag is not passed on, so the listener gets a Response whether or not the
        // call succeeded.
        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            Response response = new Response(apiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetNearCargoesController.this, response);
        }
    };

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Saved on this controller before the body is assembled.
        this.requestQueue = requestQueue;

        String apiPath = C.Api.getApiPath("/carriage/GetCumulativeCarriagesByDriver");

        requestBody = new JsonObject();

        // Fixes the window at the first ten results: skip 0, count 10.
        requestBody.addProperty("skip",0);
        requestBody.addProperty("count",10);

        // Gson's addProperty stores a null value as JSON null, so unset filters are sent as
        // explicit nulls, for example "originCityId": null, rather than left out.
        requestBody.addProperty("originCityId",originCityId);
        requestBody.addProperty("destinationCityId",destinationCityId);
        requestBody.addProperty("minimumPrice",minimumPrice);
        requestBody.addProperty("maximumPrice",maximumPrice);
        // With the shorter constructors this sends 100; with the full constructor it sends the
        // caller's value, or JSON null.
        requestBody.addProperty("radius",radius);
        // Coordinates are added only when a Location was given; without one, both keys are left
        // out of the body entirely, unlike the filters above.
        if(location != null) {
            requestBody.addProperty("latitude", location.getLatitude());
            requestBody.addProperty("longitude", location.getLongitude());
        }
        generateApiRequest(InternetManager.Methods.POST, apiPath, getBaseHeaders(), requestBody, onApiResponse);
        // Starts the request that generateApiRequest just built.
        apiRequest.start(this.requestQueue);
        return this;
    }
}
