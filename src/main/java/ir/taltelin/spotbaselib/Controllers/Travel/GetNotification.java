/*
 * Asks the server whether the installed app needs an update, by posting its version code. start
 * looks up the package's versionCode through the context's PackageManager and turns it into text.
 * It puts that text in a one-field JSON body, then generates and starts the POST on the given
 * queue. onApiResponse passes the start event and the wrapped reply to callbackListener when one
 * is set.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

public class GetNotification extends BaseController {
    private RequestQueue requestQueue = null;
    private JsonObject requestBody = null;
    private long startTime = 0;

    /**
     * Wraps the ApiResponse with no accessors of its own.
     */
    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        public Response(ApiResponse apiResponse) {
            super(apiResponse);
        }
    }

    public GetNotification(Context context) {
        super(context);
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Passed to generateApiRequest; both callbacks check for a listener before calling it.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest apiRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetNotification.this);
        }

        // The success flag is not passed on, so the listener gets a Response whether or not the
        // call succeeded.
        @Override
        public void onFinish(ApiRequest apiRequest, ApiResponse apiResponse, boolean success) {
            Response response = new Response(apiResponse);

            if (callbackListener != null)
                callbackListener.onFinish(GetNotification.this, response);
        }
    };

    @Override
    public Controller start(RequestQueue requestQueue) {
        // Stored so getRequestQueue returns this queue.
        this.requestQueue = requestQueue;

        String apiPath = C.Api.getApiPath("application/NeedUpdate");

        // Stays null if the package lookup fails, and the body then carries version as JSON null.
        String version = null;
        try {
             // Reads the integer versionCode of this app's own package and turns it into a string;
             // for example 42 becomes "42".
             version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed, and the request is still sent afterwards.
            e.printStackTrace();
        }

        requestBody = new JsonObject();
        requestBody.addProperty("version", version);

        generateApiRequest(InternetManager.Methods.POST, apiPath, getBaseHeaders(), requestBody, onApiResponse);
        // Taken just before the request is started, in milliseconds.
        startTime = System.currentTimeMillis();
        apiRequest.start(this.requestQueue);
        return this;
    }
}
