/*
 * Wraps one HTTP call to the API in a StringRequest, adds a bearer Authorization header built from
 * the stored token, and turns the raw body into an ApiResponse. Both constructors store the
 * request parts and then call initializeConnection, which rewrites the header and builds a fresh
 * StringRequest; start then hands that request to a RequestQueue or runs it directly. When the
 * call finishes, onStringResponse parses the body, lets RefreshTokenPolicy and DeprecatePolicy act
 * on the status codes they handle, and then reports to the OnResponse listener unless a policy has
 * detached it. The package-visible fields let those policies suppress callbacks and rebuild and
 * restart the request later.
 */
package ir.taltelin.spotbaselib.Managers.Network;

import android.content.Context;

import com.google.gson.JsonElement;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.cyvitor.netup.Requests.Request;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.Requests.StringRequest;
import ir.cyvitor.netup.base.ConnectionStatus;
import ir.cyvitor.netup.base.ContentEncoder;
import ir.cyvitor.netup.base.InternetManager;
import ir.cyvitor.netup.base.Pair;
import ir.cyvitor.netup.base.PostParam;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ApiRequest {

    /**
     * Callbacks for the caller; onStart can be suppressed on a retry, and the success flag passed
     * to onFinish comes from ApiResponse.wasSuccessful.
     */
    public interface OnResponse {
        void onStart(final ApiRequest apiRequest);
        void onFinish(final ApiRequest apiRequest, ApiResponse apiResponse, boolean success);
    }

    public StringRequest connection = null;
    OnResponse onResponseListener = null;
    Context context = null;
    private String url = null;
    private InternetManager.Methods method = InternetManager.Methods.GET;
    private ArrayList<Pair<String, String>> headers = null;
    private ArrayList<Pair<String, String>> get_params = null;
    private ArrayList<PostParam> post_params = null;
    /**
     * Held weakly so a retry can re-add the request to the same queue without keeping that queue
     * alive.
     */
    WeakReference<RequestQueue> queue = null;
    /**
     * Set by RefreshTokenPolicy when it restarts a request, so the listener sees onStart only
     * once.
     */
    boolean detachOnStartCallback = false;
    /**
     * Set while a token refresh owns the outcome; onFinish then skips the listener.
     */
    boolean detachOnFinishCallback = false;

    /**
     * Sends json as the request body: one post parameter with an empty name whose content is
     * json.toString(), passed through an encoder that leaves it unchanged. When json is null, no
     * body and no query parameters are set.
     */
    public ApiRequest(final Context context, final InternetManager.Methods method, final String url, final ArrayList<Pair<String, String>> headers,
                      final JsonElement json, OnResponse onResponseListener) {
        if (json != null) {
            // Sends the JSON body as-is, without any encoding
            ContentEncoder jsonContentEncoder = new ContentEncoder() {
                @Override
                public String encodeContent(String paramName, String encoding, String content) {
                    return content;
                }
            };
            post_params = new ArrayList<>();
            post_params.add(new PostParam("", json.toString(), jsonContentEncoder));
        }
        this.context = context;
        this.url = url;
        this.method = method;
        this.onResponseListener = onResponseListener;
        this.headers = headers;
        // Must stay last because it reads every field set above.
        initializeConnection();
    }

    public ApiRequest(final Context context, final InternetManager.Methods method, final String url, final ArrayList<Pair<String, String>> headers,
                      final ArrayList<Pair<String, String>> get_params, final ArrayList<PostParam> post_params, OnResponse onResponseListener) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.get_params = get_params;
        this.post_params = post_params;
        this.headers = headers;
        this.onResponseListener = onResponseListener;
        initializeConnection();
    }

    /**
     * Replaces the first header named exactly "Authorization" with "bearer " plus the current
     * token, appended at the end; a null token gives "bearer ". The list is edited in place, so
     * the caller's list changes too. With null headers, no Authorization header is sent.
     */
    private void updateAuthorizationFieldInHeaders() {
        if (headers == null) {
            return;
        }
        String authorizationToken = "";
        int index = -1;
        for (int i = 0; i < headers.size(); i++)
            if (headers.get(i).getFirst().equals("Authorization")) {
                index = i;
                break;
            }
        if (index >= 0) {
            authorizationToken = headers.get(index).getSecond();
            headers.remove(index);
        }
        String newAuthorizationToken = SettingsManager.getCurrentToken();
        newAuthorizationToken = newAuthorizationToken == null ? "" : newAuthorizationToken;
        Logger.debugLog("AuthField", "Same as last: " + newAuthorizationToken.equals(authorizationToken));
        headers.add(new Pair<String, String>("Authorization", "bearer " + newAuthorizationToken));
    }

    /**
     * Builds a new StringRequest on each call, so it can be called again to re-send with the
     * current token, as RefreshTokenPolicy does; nothing here copies the tag, identifier or group
     * of the previous connection to the new one.
     */
    public void initializeConnection() {
        updateAuthorizationFieldInHeaders();
        // onStringResponse is a field initializer, which Java runs before the constructor body, so
        // it is already set when the constructors reach this point.
        connection = new StringRequest(context, onStringResponse);
        connection.setParams(url, headers, get_params, post_params);
        connection.setMethod(method);
    }

    public void cancel() {
        if (connection != null)
            connection.cancel();
    }

    /**
     * With a queue, the request is added to it and the queue is remembered weakly for retries;
     * with null, it starts at once through startJob.
     */
    public void start(RequestQueue queue) {
        if (queue != null) {
            this.queue = new WeakReference<RequestQueue>(queue);
            queue.add(connection);
        }
        else
            connection.startJob();
    }

    public void setTag(Object tag) {
        if (connection != null)
            connection.setTag(tag);
    }

    public Object getTag() {
        if (connection != null)
            return connection.getTag();
        return null;
    }

    public void setIdentifier(String identifier) {
        if (connection != null)
            connection.setIdentifier(identifier);
    }

    public String getIdentifier() {
        if (connection != null)
            return connection.getIdentifier();
        return null;
    }

    public void setGroup(String group) {
        if (connection != null)
            connection.setGroup(group);
    }

    public String getGroup() {
        if (connection != null)
            return connection.getGroup();
        return null;
    }

    public void setOnResponseListener(OnResponse onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    /**
     * Bridges StringRequest's callbacks to OnResponse and builds the ApiResponse that the listener
     * receives.
     */
    private StringRequest.OnStringResponse onStringResponse = new StringRequest.OnStringResponse() {
        @Override
        public void onStart(Request job) {
            if (onResponseListener != null)
                if (!detachOnStartCallback)
                    onResponseListener.onStart(ApiRequest.this);
        }

        @Override
        public void onFinish(Request job, String jsonResponse, boolean successful, HttpURLConnection Connection, ConnectionStatus connectionStatus) {
            ApiResponse apiResponse;
            if (successful) {
                apiResponse = ApiResponse.fromJson(jsonResponse);
                // An empty or non-JSON body counts as a server error.
                if (apiResponse == null)
                    apiResponse = new ApiResponse(ConnectionStatus.SERVER_ERROR);
            } else {
                // A failure keeps only the transport status: TIMEOUT becomes -3, NO_INTERNET
                // becomes -1, and any other status becomes 500.
                apiResponse = new ApiResponse(connectionStatus);
            }

            // The policies run before the listener because RefreshTokenPolicy sets
            // detachOnFinishCallback, which holds back the listener call below until the request
            // is retried.
            if (RefreshTokenPolicy.handlableCodes.contains(apiResponse.getStatus()))
                RefreshTokenPolicy.getInstance().resolve(ApiRequest.this, apiResponse);
            if (DeprecatePolicy.handlableCodes.contains(apiResponse.getStatus()))
                DeprecatePolicy.getInstance().resolve(ApiRequest.this, apiResponse);

            if (onResponseListener != null)
                if (!detachOnFinishCallback)
                    onResponseListener.onFinish(ApiRequest.this, apiResponse, apiResponse.wasSuccessful());
        }
    };
}
