/*
 * Wraps a StringRequest so callers get the response body parsed as a JSON array. Each constructor
 * hands the parent a private string listener and stores the caller's handler. That listener
 * forwards onStart and, on finish, parses the body only when the request succeeded. It passes null
 * when the request failed or the text could not be parsed. setOnJsonResponseListener can swap the
 * handler later, and a null handler drops both callbacks.
 */
package ir.cyvitor.netup.Requests;

import android.content.Context;

import ir.cyvitor.netup.base.ConnectionStatus;
import ir.cyvitor.netup.base.Pair;
import ir.cyvitor.netup.base.PostParam;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;

public class JsonArrayRequest extends StringRequest {

    public interface OnResponse {
        void onStart(JsonArrayRequest request);
        void onFinish(JsonArrayRequest request, JSONArray response, boolean isSuccess, HttpURLConnection connection, ConnectionStatus status);
    }

    private OnResponse listener = null;

    public JsonArrayRequest(Context context, OnResponse handler) {
        // The listener cannot go through super(...), because onStringResponse is still null until
        // the parent constructor returns.
        super(context, null);
        // Field initializers have run by this point, so the adapter passed here is non-null.
        super.setOnStringResponseListener(onStringResponse);
        setOnJsonResponseListener(handler);
    }

    public JsonArrayRequest(Context context, String url,
                        ArrayList<Pair<String, String>> getParams, ArrayList<Pair<String, String>> headerParams, ArrayList<PostParam> postParams,
                        OnResponse handler) {
        super(context, url, getParams, headerParams, postParams, null);
        super.setOnStringResponseListener(onStringResponse);
        setOnJsonResponseListener(handler);
    }

    public void setOnJsonResponseListener(OnResponse listener) {
        this.listener = listener;
    }


    private StringRequest.OnStringResponse onStringResponse = new StringRequest.OnStringResponse() {
        @Override
        public void onStart(Request request) {
            if (listener != null) {
                listener.onStart(JsonArrayRequest.this);
            }
        }

        @Override
        public void onFinish(Request request, String response, boolean isSuccess, HttpURLConnection connection, ConnectionStatus status) {
            // Stays null on failure or a parse error, so isSuccess can be true while the array is
            // null.
            JSONArray jsonResponse = null;

            if (isSuccess) {
                try {
                    // A body holding a JSON object or plain text throws here and is only logged.
                    jsonResponse = new JSONArray(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (listener != null) {
                listener.onFinish(JsonArrayRequest.this, jsonResponse, isSuccess, connection, status);
            }
        }
    };
}
