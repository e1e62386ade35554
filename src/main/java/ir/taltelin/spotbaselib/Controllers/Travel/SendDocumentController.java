/*
 * Uploads a transit document for a travel. The constructor takes the document as a string plus the
 * travel id, and start posts them as id and file, with isOverride false, to the document endpoint
 * using the base headers. The start event and the reply, wrapped in Response, are relayed to
 * callbackListener. The queue is kept for getRequestQueue, and the send time is noted just before
 * the request is queued.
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

public class SendDocumentController extends BaseController {
    private RequestQueue requestQueue = null;
    private String document = null;
    private String travelId = null;
    private long startTime = 0;
    private JsonObject requestBody = null;

    /**
     * Forwards the request's start and finish events to the callback listener.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(SendDocumentController.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            Response response = new Response(aApiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(SendDocumentController.this, response);
        }
    };

    public SendDocumentController(Context context, String doc, String travId) {
        super(context);
        this.document = doc;
        this.travelId = travId;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        // Gives back the queue from the last start call, or null if start has not run.
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;


        String url = C.Api.getApiPath("Documents/SetTransitDocumentByDriver_Mobile");

        // A new body is built each time, so both values are read from the fields at send time.
        requestBody = new JsonObject();
        requestBody.addProperty("id", travelId);
        requestBody.addProperty("file", document);
        // isOverride is always false; callers cannot set it through this controller.
        requestBody.addProperty("isOverride", false);

        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody, onApiResponse);

        // Recorded after the request is built and before it is queued, so it marks the send time
        // in epoch milliseconds.
        startTime = System.currentTimeMillis();

        apiRequest.start(requestQueue);
        return this;
    }

    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        //Important: It's gotta be public to be used out of this class
        public Response(ApiResponse aResponse) {
            super(aResponse);
        }


    }

}
