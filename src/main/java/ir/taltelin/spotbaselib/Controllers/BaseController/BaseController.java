/*
 * Abstract base for controllers that run one API request and report to a ControllerCallback. The
 * constructor registers the controller with a hosting BaseActivity, and finishedJob removes it
 * again. generateApiRequest keeps the newest ApiRequest, which cancel() reaches, and stamps it
 * with the controller's tag, id and group. When a subclass calls requestUserAuthentication, the
 * activity is asked to authenticate. The outcome then arrives through onLogin, onLogout or
 * onAuthenticationCanceled: a login restarts the work on getRequestQueue(), a logout cancels it,
 * and a cancel hands the listener a response built from the saved ApiResponse.
 */
package ir.taltelin.spotbaselib.Controllers.BaseController;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import ir.taltelin.spotbaselib.Activities.BaseActivity.BaseActivity;
import ir.taltelin.spotbaselib.Managers.Network.ApiRequest;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Managers.Network.CommunicationBaseHeaders;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.InternetManager;
import ir.cyvitor.netup.base.Pair;
import ir.cyvitor.netup.base.PostParam;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public abstract class BaseController implements Controller {

    /**
     * Through the public entry points, authenticationCanceled only arrives after
     * requestUserAuthentication has set the pending flag.
     */
    public enum AuthStatus {
        logged_in,
        logged_out,
        authenticationCanceled
    }

    /**
     * configApiRequest copies tag, id and group onto a request when it is created, so later
     * changes don't reach a request that already exists.
     */
    private Object tag = null;
    private String id = null;
    private String group = null;

    protected Context context = null;
    protected ControllerCallback callbackListener = null;

    /**
     * Set by requestUserAuthentication and cleared by the first onAuthenticationCanceled, so each
     * authentication request yields at most one cancel notice.
     */
    private boolean userAuthenticationRequested = false;
    /**
     * Only the most recently generated request is kept, so cancel() reaches no earlier one.
     */
    protected ApiRequest apiRequest = null;
    /**
     * Saved here so that a canceled authentication can still give the listener the response that
     * triggered it.
     */
    private ApiResponse lastApiResponse = null;

    public BaseController(Context context) {
        this.context = context;
        // Any other context skips registration, and finishedJob then skips removal to match.
        if (context instanceof BaseActivity)
            ((BaseActivity) context).registerController(this);
    }

    /**
     * onAuthenticationStatusChanged uses this queue to restart the work after a login.
     */
    protected abstract RequestQueue getRequestQueue();

    @Override
    public Controller setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public Controller setId(String identifier) {
        id = identifier;
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Controller setGroup(String group) {
        this.group = group;
        return this;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public Controller setCallbackListener(ControllerCallback listener) {
        callbackListener = listener;
        return this;
    }

    @Override
    public Controller cancel() {
        // Does nothing when no request has been generated yet.
        if (apiRequest != null)
            apiRequest.cancel();
        return this;
    }

    /**
     * Both overloads replace apiRequest with the new request, making it the one cancel() reaches,
     * and stamp it with tag, id and group.
     */
    protected ApiRequest generateApiRequest(InternetManager.Methods method, String url,
                                            ArrayList<Pair<String, String>> headers, ArrayList<Pair<String, String>> getParams,
                                            ArrayList<PostParam> postParams, ApiRequest.OnResponse onResponse) {
        apiRequest = new ApiRequest(context, method, url, headers, getParams, postParams, onResponse);
        configApiRequest(apiRequest);
        return apiRequest;
    }

    protected ApiRequest generateApiRequest(InternetManager.Methods method, String url,
                                            ArrayList<Pair<String, String>> headers, JsonElement postContent,
                                            ApiRequest.OnResponse onResponse) {
        apiRequest = new ApiRequest(context, method, url, headers, postContent, onResponse);
        configApiRequest(apiRequest);
        return apiRequest;
    }

    private void configApiRequest(ApiRequest request) {
        if (request == null)
            return;
        request.setTag(getTag());
        request.setIdentifier(id);
        request.setGroup(group);
    }


    /**
     * Returns true for every status. On a cancel it reports to the listener and unregisters, on
     * logged_in it restarts the work with getRequestQueue(), and on logged_out it cancels the
     * current request.
     */
    protected boolean onAuthenticationStatusChanged(AuthStatus status) {
        if (status == AuthStatus.authenticationCanceled) {
            if (callbackListener != null) {
                Response response = null;
                try {
                    // Build the callback's own response type from its generic type argument
                    Class responseClass = (Class) ((ParameterizedType) callbackListener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                    if (responseClass != null)
                        response = (Response) responseClass.getConstructor(ApiResponse.class).newInstance(lastApiResponse);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // Falls back to a plain Response wrapping the saved ApiResponse.
                if (response == null)
                    response = new Response(lastApiResponse);
                callbackListener.onFinish(this, response);
            }
            // Runs whether or not a listener is set, so the activity registration is dropped
            // either way.
            finishedJob();
        } else if (status == AuthStatus.logged_in)

            start(getRequestQueue());
        else if (status == AuthStatus.logged_out)
            cancel();
        return true;
    }

    /**
     * Hands a null queue to the subclass's start(RequestQueue).
     */
    public void start() {
        start(null);
    }

    /**
     * An overridable hook whose default returns the shared headers from CommunicationBaseHeaders.
     */
    protected ArrayList<Pair<String, String>> getBaseHeaders() {
        return CommunicationBaseHeaders.getBaseHeaders();
    }

    /**
     * Package-private so that ControllerCallback.onFinish can call it.
     */
    void finishedJob() {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).unregisterController(this);
    }

    public boolean onLogin() {
        return onAuthenticationStatusChanged(AuthStatus.logged_in);
    }

    public boolean onLogout() {
        return onAuthenticationStatusChanged(AuthStatus.logged_out);
    }

    public boolean onAuthenticationCanceled() {
        // A cancel that arrives with no pending authentication request is ignored and returns
        // false.
        if (userAuthenticationRequested) {
            userAuthenticationRequested = false;
            return onAuthenticationStatusChanged(AuthStatus.authenticationCanceled);
        }
        return false;
    }

    protected void requestUserAuthentication(ApiResponse response) {
        lastApiResponse = response;
        userAuthenticationRequested = true;
        if (context instanceof BaseActivity) {
            // Posted to the main looper so the activity call runs on the UI thread, whatever
            // thread calls this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) context).requestUserAuthentication(true);
                }
            });
        } else {
            // With no activity to ask, the cancel path runs at once on the calling thread; the
            // flag set just above lets onAuthenticationCanceled proceed.
            onAuthenticationCanceled();
        }
    }
}
