/*
 * Fetches a page of carriages for the driver, filtered by origin and destination city, date or
 * position. Each constructor fills a different subset of the filters, and start sends them all to
 * the cumulative carriages endpoint in one body. Unset city ids and date go out as JSON nulls, and
 * the coordinates appear only when a location was given. The reply reaches the inherited
 * callbackListener through onStart and then onFinish, wrapped in a Response.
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
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class GetCargoesController extends BaseController {

    private RequestQueue requestQueue = null;
    private Location location = null;
    private JsonObject requestBody = null;
    private String originCityId = null;
    private String date = null;
    private String destinationCityId = null;
    /**
     * skip and count are sent as given, so skip 20 and count 10 produce "skip":20,"count":10 in
     * the body.
     */
    private int skip = 0;
    private int count = 0;

    /**
     * Constructor of current class to send header-requests to server
     *
     * @param context app context
     */
    public GetCargoesController(final Context context, int skip, int count) {
        super(context);
        this.skip = skip;
        this.count = count;
    }

    /**
     * Filter by cities and date; location stays null, so no coordinates are sent.
     */
    public GetCargoesController(final Context context, final int skip, final int count, final String originCityId, final String destinationCityId, final String date) {
        super(context);
        this.originCityId = originCityId;
        this.destinationCityId = destinationCityId;
        this.date = date;
        this.skip = skip;
        this.count = count;
    }

    /**
     * Filter by position; the city ids and date stay null and go out as JSON nulls.
     */
    public GetCargoesController(final Context context, final Location location, final int skip, final int count) {
        super(context);
        this.location = location;
        this.skip = skip;
        this.count = count;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        String url = C.Api.getApiPath("/carriage/GetCumulativeCarriagesByDriver");

        //create request body
        requestBody = new JsonObject();
        requestBody.addProperty("skip", skip);
        requestBody.addProperty("count", count);
        // These three are always added, and a null value becomes a JSON null through addProperty.
        requestBody.addProperty("originCityId", originCityId);
        requestBody.addProperty("destinationCityId", destinationCityId);
        // The date string is sent under the startTime key.
        requestBody.addProperty("startTime", date);

        // Coordinates are added only for the location constructor, so the other two constructors
        // send neither latitude nor longitude.
        if (location != null) {
            requestBody.addProperty("latitude", location.getLatitude());
            requestBody.addProperty("longitude", location.getLongitude());
        }

        //create and start request
        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse);
        apiRequest.start(requestQueue);
        return this;
    }

    //============================================ Listeners ============================================

    /**
     * on cargoes api response
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {

        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null){
                callbackListener.onStart(GetCargoesController.this);
            }
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Built whether or not success is true; the listener reads the outcome from the
            // Response.
            Response response = new Response(apiResponse);
            if (callbackListener != null){
                callbackListener.onFinish(GetCargoesController.this, response);
            }
        }
    };

    //============================================ Response ============================================

    /**
     * Response class for fetching cargoes
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        Response(ApiResponse apiResponse) {
            super(apiResponse);
        }
    }
}
