/*
 * Registers a vehicle for the driver. The constructor takes the plate title and four sections, and
 * start posts them, together with an empty color, to the account register-vehicle endpoint using
 * the base headers. The start event and the reply go to callbackListener, the reply wrapped in
 * Response, which adds nothing to the base class.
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

public class RegistrationPlate extends BaseController {

    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    private String title = null;
    private String serialSection = null;
    private String firstSection = null;
    private String letterSection = null;
    private String lastSection = null;

    /**
     * Forwards the request's start and finish events to the callback listener.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(RegistrationPlate.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            Response response = new Response(aApiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(RegistrationPlate.this, response);
        }
    };

/**
 * All five values are kept unchecked; a null one reaches the body as a JSON null through Gson's
 * addProperty.
 */
public RegistrationPlate(Context context, String title, String serialSection, String firstSection, String letterSection, String lastSection) {
        super(context);
        this.title = title;
        this.serialSection = serialSection;
        this.firstSection = firstSection;
        this.letterSection = letterSection;
        this.lastSection = lastSection;
    }


    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        String url = C.Api.getApiPath("account/RegisterVehicle");

        // The body is rebuilt each time start runs, so it always reflects the constructor values.
        requestBody = new JsonObject();


        requestBody.addProperty("title", this.title);
        // color is always sent as an empty string, because this controller takes no color from
        // callers.
        requestBody.addProperty("color", "");
        requestBody.addProperty("serialSection", this.serialSection);
        requestBody.addProperty("firstSection", this.firstSection);
        requestBody.addProperty("letterSection", this.letterSection);
        requestBody.addProperty("lastSection", this.lastSection);



        // This call prepares the inherited apiRequest, so it has to run before the start call
        // below.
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
