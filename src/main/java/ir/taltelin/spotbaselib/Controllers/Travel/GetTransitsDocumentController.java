/*
 * Posts to the endpoint that lists a driver's active transits for documents, using the base
 * headers and the requestBody field, and relays the request's start and finish to the registered
 * callbackListener. start saves the queue and has generateApiRequest prepare the inherited
 * apiRequest, then starts that request on the queue. The anonymous onApiResponse wraps each
 * ApiResponse in the nested Response before passing it on, so callers read the outcome only after
 * onFinish.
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

public class GetTransitsDocumentController extends BaseController {

    private RequestQueue requestQueue = null;
    private Location location = null;
    private JsonObject requestBody = null;

    /**
     * Forwards the request's start and finish events to the callback listener.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetTransitsDocumentController.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            // The network layer's success flag is not passed on; listeners learn the outcome from
            // the ApiResponse wrapped inside Response.
            Response response = new Response(aApiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetTransitsDocumentController.this, response);
        }
    };

    public GetTransitsDocumentController(Context context) {
        super(context);
    }

    public GetTransitsDocumentController(Context context, Location location) {
        super(context);
        this.location = location;
    }


    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        // The path is given with a leading slash; how it is joined to the API base is up to
        // C.Api.getApiPath.
        String url = C.Api.getApiPath("/transit/GetActiveTransitsByDriverForDocs");

        // This call must come before apiRequest.start, because it prepares the inherited
        // apiRequest that the next line starts.
        generateApiRequest(InternetManager.Methods.POST,
                url,
                getBaseHeaders(), requestBody,
                onApiResponse);
        apiRequest.start(requestQueue);
        return this;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        Response(ApiResponse aResponse) {
            super(aResponse);
        }
        public List<TravelTime> getTravelTimes() throws JSONException {
            if (!apiResponse.wasSuccessful())
                return null;
            return null;
        }


    }

}
