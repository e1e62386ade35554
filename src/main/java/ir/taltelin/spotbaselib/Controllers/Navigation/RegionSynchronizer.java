/*
 * Applies region changes to the local region database and announces the outcome. handleNewChanges
 * deletes removed regions and records in regionsDidChanged that something changed. notifyFinish
 * then stamps the sync time on success, tells the OnProgressListener and, only if regions changed,
 * broadcasts ACTION_REGION_SYNCHRONIZED through the Context.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation;

import android.content.Context;
import android.content.Intent;

import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.cyvitor.netup.Requests.RequestQueue;

import java.util.ArrayList;
import java.util.Date;

public class RegionSynchronizer {

    public static final String ACTION_REGION_SYNCHRONIZED = "ACTION_REGION_SYNCHRONIZED";
    private Context context = null;
    private OnProgressListener onProgressListener = null;
    private RequestQueue requestQueue = null;
    private Controller controller = null;
    /**
     * Once set true it is never reset in this class, so it covers every change since construction.
     */
    private boolean regionsDidChanged = false;

    RegionSynchronizer(Context context, RequestQueue requestQueue, OnProgressListener onProgressListener) {
        this.context = context;
        this.onProgressListener = onProgressListener;
        this.requestQueue = requestQueue;
    }

    public interface OnProgressListener{
        void onStart();
        void onFinished(ApiStatusCode statusCode, boolean regionsChanged);
    }

    private void handleNewChanges(ArrayList<Integer> removedRegionIds, ArrayList<Integer> updatedRegionIds){

        if (removedRegionIds != null && removedRegionIds.size() > 0) {
            regionsDidChanged = true;
            new RegionsDatabaseController().remove(removedRegionIds);
        }

        // With no updated ids the run finishes here with Success; otherwise notifyFinish is not
        // called from this method.
        if (updatedRegionIds == null || updatedRegionIds.size() <= 0) {
            notifyFinish(ApiStatusCode.Success);
        }

    }

    private void broadcastUpdate() {
        Intent intent = new Intent(ACTION_REGION_SYNCHRONIZED);
        this.context.sendBroadcast(intent);
    }


    private void notifyFinish(ApiStatusCode statusCode) {
        // Only Success records a new last-sync time; failures leave the previous time in place.
        if (statusCode == ApiStatusCode.Success)
            SettingsManager.setLastRegionsSyncTime(new Date());

        if (onProgressListener != null)
            onProgressListener.onFinished(statusCode, regionsDidChanged);

        if (regionsDidChanged)
            broadcastUpdate();
    }
}
