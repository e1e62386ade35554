/*
 * Sends a travel's status change together with the previous load type and fixed paging values. The
 * caller gives a travel id, a status code and optionally the previous load type, then calls start
 * with a queue. start maps the status to an endpoint, builds a body with id, lastLoad, skip and
 * count, and posts it. The reply reaches the inherited callbackListener through onStart and then
 * onFinish, wrapped in a Response.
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

public class ChangeTravelTimeStatus extends BaseController {

    private RequestQueue                 requestQueue   = null;
    private String                       travelId       = null;
    /**
     * Only the four-argument constructor sets this; otherwise it stays null.
     */
    private String                       prevLoadType   = null;
    private int                          currentStatus  ;

    private long                         startTime      = 0;
    private JsonObject                   requestBody    = null;

    /**
     * for change travel status
     */
    public ChangeTravelTimeStatus(Context context, String travelId, int currentStatus){
        super(context);
        this.travelId       = travelId;
        this.currentStatus  = currentStatus;
    }

    /**
     * with previous load type
     * @param context
     * @param travelId
     * @param currentStatus
     * @param prevLoadType
     */
    public ChangeTravelTimeStatus(Context context, String travelId, int currentStatus, String prevLoadType){
        super(context);
        this.travelId=travelId;
        this.currentStatus=currentStatus;
        this.prevLoadType = prevLoadType;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        String url = null;
        // Same mapping as the other status controller: 5 and 8 share the document path, 9 and 11
        // the tolls path, and url stays null for any status not listed.
        switch (currentStatus){
            case 0 :
                url =C.Api.getApiPath("carriage/AcceptCarriageByDriver");
                break;

            case 4 :
                url =C.Api.getApiPath("/transit/ArrivedToOriginTransitByDriver");
                break;

            case 5:
            case 8:
                url =C.Api.getApiPath("Documents/SetTransitDocumentByDriver_Mobile");
                break;

            case 9:
            case 11:
                url =C.Api.getApiPath("Documents/SetTransitTollsDocumentByDriver_Mobile");
                break;

            case 13:
                url =C.Api.getApiPath("transit/WaitForUnloadTransitByDriver");
                break;

            case 14:
                url =C.Api.getApiPath("Documents/SetTransitDischargeDocumentByDriver_Mobile");
                break;
        }

        requestBody = new JsonObject();

        requestBody.addProperty("id",travelId);
        // Gson's addProperty writes a null string as a JSON null, so the three-argument
        // constructor sends "lastLoad": null.
        requestBody.addProperty("lastLoad", prevLoadType);
        // skip and count are fixed at 0 and 10 for every request from this class.
        requestBody.addProperty("skip", 0);
        requestBody.addProperty("count", 10);

        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), requestBody , onApiResponse);
        startTime = System.currentTimeMillis();
        apiRequest.start(requestQueue);
        return this;
    }

    /**
     * on response api
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null){
                callbackListener.onStart(ChangeTravelTimeStatus.this);
            }
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Wrapped whether or not success is true; the listener reads the outcome from the
            // Response.
            Response response = new Response(apiResponse);
            if (callbackListener != null){
                callbackListener.onFinish(ChangeTravelTimeStatus.this, response);
            }
        }
    };

    /**
     * API response object
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        public Response(ApiResponse apiResponse) {
            super(apiResponse);
        }
    }
}
