/*
 * run builds the URL from url plus getParams, opens a connection and stores it in connection so
 * that cancel on another thread can disconnect it. It then sends the headers and, for non-GET
 * requests, a fixed-length body, and reads the answer through InternetManager.readBody. Whatever
 * happens, one finishOnMainThread call delivers the body, the success flag, the connection and a
 * status. A request run with a null url ends with FAILED.
 */
package ir.cyvitor.netup.Requests;

import android.content.Context;

import ir.cyvitor.netup.base.ConnectionStatus;
import ir.cyvitor.netup.base.InternetManager;
import ir.cyvitor.netup.base.Pair;
import ir.cyvitor.netup.base.PostParam;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * An HTTP request whose answer is handed to the listener as text. getParams go into the query
 * string, headerParams become request headers (those with a null value are left out), and for
 * any method but GET the postParams make the body. isSuccess is true when the server answered
 * with a code below 400; for 400 and above the error body is passed with SERVER_ERROR.
 */
public class StringRequest extends Request {

    public interface OnStringResponse {
        void onStart(Request request);
        void onFinish(Request request, String response, boolean isSuccess, HttpURLConnection connection, ConnectionStatus status);
    }

    private String url = null;
    private ArrayList<Pair<String, String>> getParams = null;
    private ArrayList<Pair<String, String>> headerParams = null;
    private ArrayList<PostParam> postParams = null;
    /**
     * GET by default, so no body is sent unless setMethod changes it.
     */
    private InternetManager.Methods method = InternetManager.Methods.GET;
    private OnStringResponse listener = null;
    /**
     * volatile so that cancel, called from another thread, sees the connection that run stored.
     */
    private volatile HttpURLConnection connection = null;

    public StringRequest(Context context, OnStringResponse listener) {
        super(context);
        this.listener = listener;
    }

    public StringRequest(Context context, String url,
                         ArrayList<Pair<String, String>> getParams, ArrayList<Pair<String, String>> headerParams, ArrayList<PostParam> postParams,
                         OnStringResponse listener) {
        super(context);
        // The constructor takes getParams before headerParams, while setParams takes headerParams
        // first. Both end up in the same fields.
        setParams(url, headerParams, getParams, postParams);
        this.listener = listener;
    }

    public void setParams(String url, ArrayList<Pair<String, String>> headerParams,
                          ArrayList<Pair<String, String>> getParams, ArrayList<PostParam> postParams) {
        this.url = url;
        this.headerParams = headerParams;
        this.getParams = getParams;
        this.postParams = postParams;
    }

    public void setMethod(InternetManager.Methods method) {
        this.method = method;
    }

    public void setOnStringResponseListener(OnStringResponse listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // super.cancel runs first so the flag is set before the disconnect makes the blocked call
        // fail. The onFinish that follows is then suppressed.
        super.cancel();
        HttpURLConnection current = connection;
        // Null when run has not opened a connection yet. The cancelled flag alone then stops the
        // callbacks.
        if (current != null)
            current.disconnect();
    }

    @Override
    protected void run() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onStart(StringRequest.this);
            }
        });

        HttpURLConnection urlConnection = null;
        String body = null;
        boolean isSuccess = false;
        ConnectionStatus status;
        try {
            urlConnection = (HttpURLConnection) new URL(InternetManager.addQueryParams(url, getParams)).openConnection();
            connection = urlConnection;
            urlConnection.setConnectTimeout(InternetManager.CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(InternetManager.READ_TIMEOUT);
            // Caching is off, so every call reaches the server.
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod(method.name());
            if (headerParams != null)
                for (Pair<String, String> header : headerParams)
                    if (header.getFirst() != null && header.getSecond() != null)
                        urlConnection.setRequestProperty(header.getFirst(), header.getSecond());
            if (method != InternetManager.Methods.GET) {
                // A non-GET request with no postParams sends an empty body of length 0.
                String content = postParams == null ? "" : InternetManager.buildBody(postParams);
                byte[] bytes = content.getBytes(InternetManager.ENCODING);
                urlConnection.setDoOutput(true);
                // Fixed-length mode sends Content-Length and streams the bytes instead of
                // buffering the whole body.
                urlConnection.setFixedLengthStreamingMode(bytes.length);
                OutputStream outputStream = urlConnection.getOutputStream();
                try {
                    outputStream.write(bytes);
                } finally {
                    outputStream.close();
                }
            }
            // getResponseCode also throws on a broken connection, which the catch below handles.
            int code = urlConnection.getResponseCode();
            // readBody picks the error stream for codes of 400 and more, so the server's error
            // text reaches the listener.
            body = InternetManager.readBody(urlConnection);
            isSuccess = code < 400;
            status = isSuccess ? ConnectionStatus.SUCCESSFUL : ConnectionStatus.SERVER_ERROR;
        } catch (Exception e) {
            // On failure body stays null and isSuccess stays false. The connection passed to
            // onFinish is null if opening failed.
            status = InternetManager.statusOf(e);
        }

        // Copied to finals for the anonymous callback. The connection is handed to the listener as
        // it is and is not disconnected here.
        final HttpURLConnection finalConnection = urlConnection;
        final String finalBody = body;
        final boolean finalIsSuccess = isSuccess;
        final ConnectionStatus finalStatus = status;
        finishOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFinish(StringRequest.this, finalBody, finalIsSuccess, finalConnection, finalStatus);
            }
        });
    }
}
