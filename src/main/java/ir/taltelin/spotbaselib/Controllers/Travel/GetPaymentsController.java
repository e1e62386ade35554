/*
 * Requests the driver's payment records with a POST, using paging values chosen by the caller. The
 * constructors set skip and count. start places them in the JSON body, generates the request with
 * the base headers and onApiResponse, and starts it on the given queue. onApiResponse forwards the
 * start event and the wrapped reply to callbackListener when one is set.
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

public class GetPaymentsController extends BaseController {
    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    /**
     * Both paging values stay 0 unless the three-argument constructor sets them.
     */
    private int skip =0;
    private int count =0;

    /**
     * Wraps the reply with no extra accessors.
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {

        Response(ApiResponse apiResponse) {
            super(apiResponse);

        }
    }

    /**
     * Leaves skip and count at 0, so the body sends skip 0 and count 0.
     */
    public GetPaymentsController(Context context) {
        super(context);
    }

    /**
     * Values go into the body unchanged; for example (context, 20, 10) sends skip 20 and count 10.
     */
    public GetPaymentsController(Context context,int skip_,int  count_) {
        super(context);
        this.skip=skip_;
        this.count=count_;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return null;
    }

    /**
     * Passed to generateApiRequest; a null callbackListener makes both events no-ops.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetPaymentsController.this);
        }

        // The success flag is not passed on, so the listener gets a Response whether or not the
        // call succeeded.
        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            Response response = new Response(apiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetPaymentsController.this, response);
        }
    };

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Saved on this controller before the body is built.
        this.requestQueue = requestQueue;

        String apiPath = C.Api.getApiPath("account/GetPaymentsByDriver");

        requestBody = new JsonObject();

        // Sent as JSON numbers taken straight from the fields; no range check is made here.
        requestBody.addProperty("skip",skip);
        requestBody.addProperty("count",count);

        generateApiRequest(InternetManager.Methods.POST, apiPath, getBaseHeaders(), requestBody, onApiResponse);
        // Starts the request that generateApiRequest prepared on the queue passed in.
        apiRequest.start(this.requestQueue);
        return this;
    }
}
