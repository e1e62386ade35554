/*
 * Wraps a StringRequest so the caller's handler receives the body as a JSON object. The
 * constructors attach a private adapter to the parent as its string listener and then record the
 * handler. On start the adapter relays the event. On finish it builds a JSONObject only if the
 * request succeeded and passes null otherwise or when parsing fails. The handler may be replaced
 * via setOnJsonResponseListener, and while it is null the adapter discards every callback.
 */
package ir.cyvitor.netup.Requests;

import android.content.Context;

import ir.cyvitor.netup.base.ConnectionStatus;
import ir.cyvitor.netup.base.Pair;
import ir.cyvitor.netup.base.PostParam;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonObjectRequest extends StringRequest {

    public interface OnResponse {
        void onStart(JsonObjectRequest request);
        void onFinish(JsonObjectRequest request, JSONObject response, boolean isSuccess, HttpURLConnection connection, ConnectionStatus status);
    }

    private OnResponse listener = null;

    public JsonObjectRequest(Context context, OnResponse handler) {
        // A null listener is given to the parent because onStringResponse is only initialized
        // after super() returns.
        super(context, null);
        // By now the field initializer has run, so a real adapter is installed rather than null.
        super.setOnStringResponseListener(onStringResponse);
        setOnJsonResponseListener(handler);
    }

    public JsonObjectRequest(Context context, String url,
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
                listener.onStart(JsonObjectRequest.this);
            }
        }

        @Override
        public void onFinish(Request request, String response, boolean isSuccess, HttpURLConnection connection, ConnectionStatus status) {
            // Remains null when the request failed or the text was not a valid object, even if
            // isSuccess is true.
            JSONObject jsonResponse = null;

            if (isSuccess) {
                try {
                    // A top-level JSON array or malformed text throws here, and the exception is
                    // only printed.
                    jsonResponse = new JSONObject(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (listener != null) {
                listener.onFinish(JsonObjectRequest.this, jsonResponse, isSuccess, connection, status);
            }
        }
    };
}
