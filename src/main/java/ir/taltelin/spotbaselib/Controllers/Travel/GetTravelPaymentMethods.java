/*
 * Asks the server for the driver's payment methods with a bodiless POST and the base headers, then
 * turns the integer codes in the reply's payment_methods array into Payment.Method values. start
 * saves the queue for getRequestQueue, builds the request, notes the start time and then queues
 * it. onApiResponse hands the wrapped reply to callbackListener, and the nested Response parses
 * the array on demand.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import ir.taltelin.spotbaselib.Consts.C;
import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Models.Payment;
import ir.taltelin.spotbaselib.Models.Travel;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;

import java.util.ArrayList;

public class GetTravelPaymentMethods extends BaseController {
    private RequestQueue requestQueue = null;
    private long startTime = 0;
    private Travel travel = null;

    /**
     * Forwards the request's start and finish events to the callback listener.
     */
    ApiRequest.OnResponse onApiResponse = new ApiRequest.OnResponse() {
        @Override
        public void onStart(ApiRequest aRequest) {
            if (callbackListener != null)
                callbackListener.onStart(GetTravelPaymentMethods.this);
        }

        @Override
        public void onFinish(ApiRequest aRequest, ApiResponse aApiResponse, boolean success) {
            if (callbackListener != null)
                callbackListener.onFinish(GetTravelPaymentMethods.this, new Response(aApiResponse));
        }
    };


    public GetTravelPaymentMethods(Context context, Travel travel) {
        super(context);
        this.travel = travel;
    }


    @Override
    public Controller start(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        String url = C.Api.getApiPath("account/GetPaymentsByDriver");
        generateApiRequest(InternetManager.Methods.POST, url, getBaseHeaders(), null, onApiResponse);
        // Taken after the request is built but before it is queued, so it marks the send time in
        // epoch milliseconds.
        startTime = System.currentTimeMillis();
        apiRequest.start(requestQueue);
        return this;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        // Returns the queue saved by start, so it is null until start has run.
        return requestQueue;
    }

    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        Response(ApiResponse aResponse) {
            super(aResponse);
        }

        /**
         * Gets the payment methods.
         *
         * @return the payment methods, or null if the request failed or the field is missing
         */
        public ArrayList<Payment.Method> getPaymentMethods() {
            if (!apiResponse.wasSuccessful())
                return null;

            // methods stays null when payment_methods is absent or is not an array, so a null
            // result means the data is missing and an empty list means the array was empty.
            ArrayList<Payment.Method> methods = null;

            JsonElement methodsFields = apiResponse.getDataField("payment_methods");

            if (methodsFields != null && methodsFields.isJsonArray()) {
                JsonArray arrayMethods = methodsFields.getAsJsonArray();
                methods = new ArrayList<>();

                // For example, payment_methods [1, 3] yields two entries, getMethod(1) then
                // getMethod(3), in the array's order.
                for (int i = 0; i < arrayMethods.size(); i++) {

                    // Gson's getAsInt throws when an element is not a number it can convert, so
                    // one bad entry stops the whole parse.
                    int pMethod = arrayMethods.get(i).getAsInt();

                    // Whatever getMethod returns for a code is added unchanged, so the list keeps
                    // the array's length.
                    methods.add(Payment.Method.getMethod(pMethod));
                }
            }


            return methods;
        }
    }
}
