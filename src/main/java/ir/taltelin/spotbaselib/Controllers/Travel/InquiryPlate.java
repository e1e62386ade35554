/*
 * Looks up vehicle data for the driver by plate. The constructor holds the plate title and its
 * four sections, and start copies them into a JSON body posted to the account vehicle-data
 * endpoint with the base headers. The callbacks forward the start event and the reply, wrapped in
 * Response, to callbackListener. Response adds no accessors, so results are read through the base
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

public class InquiryPlate extends BaseController {

    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    private String serialSection = null;
    private String firstSection = null;
    private String letterSection = null;
    private String lastSection = null;
    private String platesNumber = null;

    /**
     * Forwards the request's start and finish events to the callback listener.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(InquiryPlate.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            Response response = new Response(aApiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(InquiryPlate.this, response);
        }
    };

/**
 * Leaves every plate field null. When start runs, Gson's addProperty stores each null String as a
 * JSON null, so the body carries five null values.
 */
public InquiryPlate(Context context) {
        super(context);
        }

    /**
     * The values are stored as given, with no null or format check; they are read only when start
     * builds the body.
     */
    public InquiryPlate(Context context, String platesNum, String serialSec, String firstSec, String letterSec, String lastSec) {
        super(context);
        this.platesNumber = platesNum;
        this.serialSection = serialSec;
        this.firstSection = firstSec;
        this.letterSection = letterSec;
        this.lastSection = lastSec;
    }


    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        String url = C.Api.getApiPath("account/GetVehicleDataByDriver");

        requestBody = new JsonObject();

        // The plate number goes out under the key title; the four sections keep their own names.
        requestBody.addProperty("title", platesNumber);
        requestBody.addProperty("serialSection", serialSection);
        requestBody.addProperty("firstSection", firstSection);
        requestBody.addProperty("letterSection", letterSection);
        requestBody.addProperty("lastSection", lastSection);

        // This must precede apiRequest.start, which uses the request it prepares.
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

        //Important: It's gotta be public to be used out of this class
        public Response(ApiResponse aResponse) {
            super(aResponse);
        }


    }

}
