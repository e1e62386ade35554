/*
 * Sends a driver's change to a travel's status to the server, optionally with a list of files. The
 * caller builds it with a travel id and the current status code, then calls start with a queue.
 * start picks the endpoint from the status, serializes the files into a JSON array, wraps them
 * with the id and posts the body. The reply comes back through onApiResponse, which passes it to
 * the inherited callbackListener, first via onStart and then via onFinish with a Response.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

import java.util.ArrayList;

public class ChangeTravelStatus extends BaseController {

    private RequestQueue requestQueue = null;
    private String travelId                = null;
    /**
     * Status code that selects the endpoint in start; only 0, 4, 5, 8, 9, 11, 13 and 14 are
     * mapped.
     */
    private int    currentStatus           ;
    /**
     * Stays null unless the second constructor gets a non-null list; start turns null into an
     * empty Files array.
     */
    private ArrayList<SendFiles> files =null;

    private String                       json           = null;
    private long                         startTime      = 0;
    private JsonObject                   requestBody    = null;
    private JsonArray                    jsonArray      = null;

    /**
     * for change travel status
     */
    public ChangeTravelStatus(Context context, String travelId, int currentStatus){
        super(context);
        this.travelId       = travelId;
        this.currentStatus  = currentStatus;
    }

    /**
     * send files arguments
     * @param context
     * @param travelId
     * @param files
     * @param currentStatus
     */
    public ChangeTravelStatus(Context context,String travelId,ArrayList<SendFiles> files,int currentStatus){
        super(context);
        this.travelId=travelId;
        this.currentStatus=currentStatus;
        if (files!=null){
            this.files = files;
        }
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        String url = null;
        // Some statuses share an endpoint: 5 and 8 both post to the transit document path, 9 and
        // 11 to the tolls document path. For any other value no case matches and url stays null.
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

        requestBody =new JsonObject();
        // Starts empty so the body still carries Files when the conversion below fails.
        jsonArray = new JsonArray();

        try {
            Gson gson = new Gson();
             // With a null files list Gson yields a JSON null and getAsJsonArray throws on it, so
             // the catch keeps the empty array and Files is sent as []. A list of two SendFiles
             // gives a two-element array.
             jsonArray = gson.toJsonTree(files).getAsJsonArray();
        }catch (Exception e){
            e.printStackTrace();
        }

        requestBody.addProperty("id",travelId);
        requestBody.add("Files",jsonArray);

        // The request built here from the body and listener is what apiRequest.start queues next,
        // so this call must come first.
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
                callbackListener.onStart(ChangeTravelStatus.this);
            }
        }

        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            // Built whether or not success is true, so the listener judges a failed call from the
            // Response itself.
            Response response = new Response(apiResponse);
            if (callbackListener != null){
                callbackListener.onFinish(ChangeTravelStatus.this, response);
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
