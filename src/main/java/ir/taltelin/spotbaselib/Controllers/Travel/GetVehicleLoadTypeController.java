/*
 * Requests the vehicle load types with a bodiless POST to an account path, sending the base
 * headers, and forwards the start event and the wrapped reply to callbackListener. start saves the
 * queue and has generateApiRequest prepare the inherited apiRequest, then starts it on the given
 * queue. Response adds nothing to the base Response, so callers read the data through its
 * inherited accessors.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class GetVehicleLoadTypeController extends BaseController {

    private RequestQueue requestQueue = null;

    /**
     * Forwards the request's start and finish events to the callback listener.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetVehicleLoadTypeController.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            // The success flag is dropped here; listeners take the outcome from the ApiResponse
            // that Response wraps.
            Response response = new Response(aApiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetVehicleLoadTypeController.this, response);
        }
    };

    public GetVehicleLoadTypeController(Context context) {
        super(context);
    }



    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        // This path starts with a slash; C.Api.getApiPath decides how it is joined to the base.
        String url = C.Api.getApiPath("/account/GetVehicleLoadTypes");

        // generateApiRequest must run first, since it prepares the apiRequest started just below.
        generateApiRequest(InternetManager.Methods.POST,
                url,
                getBaseHeaders(), null,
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
    }

}
