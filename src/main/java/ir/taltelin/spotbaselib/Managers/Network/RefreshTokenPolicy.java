/*
 * Handles responses that ask for a new token (codes 501 and 514) across requests. resolve detaches
 * the failing request's finish callback and queues it weakly; only the first call while
 * isResolving is false goes further, and for NeedsGuestToken that call also clears the stored
 * token, refresh token and current user. notifyOnFinishToAll either rebuilds and restarts each
 * request it is given or reports the failure to each listener.
 */
package ir.taltelin.spotbaselib.Managers.Network;

import android.util.Log;

import ir.taltelin.spotbaselib.Activities.BaseActivity.BaseActivity;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.ConnectionStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

class RefreshTokenPolicy {
    public static ArrayList<ApiStatusCode> handlableCodes = new ArrayList<>(Arrays.asList(ApiStatusCode.NeedsGuestToken, ApiStatusCode.NeedsToRefreshToken));
    private boolean isResolving = false;
    /**
     * Weak references, so a waiting request that nothing else uses can be collected.
     */
    private ConcurrentLinkedQueue<WeakReference<ApiRequest>> concurrentResolves = new ConcurrentLinkedQueue<>();
    private static RefreshTokenPolicy refreshTokenPolicy;

    private RefreshTokenPolicy() {
    }

    /**
     * Created lazily on first use and shared by every ApiRequest.
     */
    static RefreshTokenPolicy getInstance() {
        if (refreshTokenPolicy == null)
            refreshTokenPolicy = new RefreshTokenPolicy();
        return refreshTokenPolicy;
    }

    synchronized void resolve(final ApiRequest apiRequest, final ApiResponse apiResponse) {

        // Detached first so ApiRequest skips its listener for this response even when a resolution
        // is already running.
        apiRequest.detachOnFinishCallback = true;
        concurrentResolves.add(new WeakReference<>(apiRequest));
        Log.e("RefreshTokenPolicy", "Handler started. Is resolving: " + isResolving);
        Logger.debugLog("RefreshTokenPolicy", apiResponse.toString());
        // Later requests only wait in the queue; the first one does the token reset.
        if (isResolving)
            return;
        isResolving = true;
        if (apiResponse.getStatus() == ApiStatusCode.NeedsGuestToken) {
            SettingsManager.setCurrentToken(null);
            SettingsManager.setRefreshToken(null);
            SettingsManager.setCurrentUser(null);
        }
    }

    /**
     * On SUCCESSFUL, each request gets a fresh connection carrying the current token, its onStart
     * is suppressed because the caller already saw it, and it restarts on its original queue if
     * that queue is still reachable, or directly otherwise. On any other status, each listener
     * receives onFinish with false and a status from connectionStatus; for example, TIMEOUT gives
     * -3.
     */
    private void notifyOnFinishToAll(ArrayList<ApiRequest> apiRequests, ConnectionStatus connectionStatus, int errorCode) {
        boolean wasAuthenticationRequested = false;
        for (ApiRequest apiRequest : apiRequests) {
            if (connectionStatus == ConnectionStatus.SUCCESSFUL) {
                try {
                    apiRequest.initializeConnection();
                    apiRequest.detachOnStartCallback = true;
                    apiRequest.detachOnFinishCallback = false;
                    RequestQueue requestQueue = null;
                    if (apiRequest.queue != null) {
                        try {
                            requestQueue = apiRequest.queue.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    apiRequest.start(requestQueue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // For an error code from 400 to 499, such as 401, the first request whose context
                // is a BaseActivity asks the user to authenticate; later requests in the list do
                // not ask again.
                if (!wasAuthenticationRequested && errorCode >= 400 && errorCode <= 499) {
                    if (apiRequest.context instanceof BaseActivity) {
                        wasAuthenticationRequested = true;
                        ((BaseActivity) apiRequest.context).requestUserAuthentication(true);
                    }
                }
                apiRequest.detachOnStartCallback = false;
                apiRequest.detachOnFinishCallback = false;
                if (apiRequest.onResponseListener != null)
                    apiRequest.onResponseListener.onFinish(apiRequest, new ApiResponse(connectionStatus), false);
            }
        }
    }

    public void cancel() {
    }

}
