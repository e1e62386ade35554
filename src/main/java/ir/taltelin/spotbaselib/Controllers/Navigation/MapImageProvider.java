/*
 * Downloads a Google static map image centred on a Location and reports progress and the saved
 * file through the controller callback. start formats the map URL and either hands a
 * DownloadRequest to the queue or runs it directly. downloadListener turns each download event
 * into a MapImageProvider.Response, whose getBitmap decodes the downloaded file.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.taltelin.spotbaselib.Controllers.BaseController.BaseController;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Managers.Network.ApiResponse;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.Location;
import ir.cyvitor.netup.Requests.DownloadRequest;
import ir.cyvitor.netup.Requests.RequestQueue;
import ir.cyvitor.netup.base.ConnectionStatus;

import java.util.Locale;

public class MapImageProvider extends BaseController {
    RequestQueue requestQueue = null;
    Location point;
    int width = 0;
    int height = 0;


    /**
     * Package-private, so outside this package instances come from
     * NavigationController.provideImageMap.
     */
    MapImageProvider(Context context, Location point, int width, int height) {
        super(context);
        this.point = point;
        this.width = width;
        this.height = height;
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Controller start(final RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        String URL = "http://maps.google.com/maps/api/staticmap?center=%1$s,%2$s&zoom=15&size=%3$sx%4$s";
        // For latitude 35.7, longitude 51.4 and size 300 by 200, this yields
        // ...center=35.7,51.4&zoom=15&size=300x200 at a fixed zoom of 15.
        URL = String.format(Locale.ENGLISH, URL,
                Double.toString(point.getLatitude()),
                Double.toString(point.getLongitude()),
                Integer.toString(this.width),
                Integer.toString(this.height));

        DownloadRequest downloadRequest = new DownloadRequest(context, URL, null, downloadListener);
        // With no queue the job is started at once instead of being queued; either way
        // getRequestQueue reports what was passed in.
        if (requestQueue != null)
            requestQueue.add(downloadRequest);
        else
            downloadRequest.startJob();

        return this;

    }

    DownloadRequest.OnDownloadRequestProgress downloadListener = new DownloadRequest.OnDownloadRequestProgress() {
        // Kept across callbacks so progress updates reuse one object. It lives with the listener,
        // so a second start on the same instance begins from the previous response.
        Response response = null;

        @Override
        public void onStart(DownloadRequest downloadRequest) {
            if (callbackListener != null)
                callbackListener.onStart(MapImageProvider.this);
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long fileSize, long downloadedSize, float progress) {
            if (response == null) {
                response = new Response(new ApiResponse(ConnectionStatus.SUCCESSFUL));

            }
            response.fileSize = fileSize;
            response.downloadedSize = downloadedSize;

            if (callbackListener != null)
                callbackListener.onProgress(MapImageProvider.this, response);
        }

        @Override
        public void onFinish(DownloadRequest downloadRequest, boolean isOfflineResponse, ConnectionStatus connectionStatus, String fileName) {
            // A successful finish keeps the progress response and its sizes. A failure, or a
            // finish with no progress seen, gets a fresh response carrying the real connection
            // status.
            if (response == null || connectionStatus != ConnectionStatus.SUCCESSFUL) {
                response = new Response(new ApiResponse(connectionStatus));
            }
            response.downloadedFileName = fileName;

            if (callbackListener != null)
                callbackListener.onFinish(MapImageProvider.this, response);
        }
    };


    public class Response extends ir.taltelin.spotbaselib.Controllers.BaseController.Response {
        String downloadedFileName = "";
        long fileSize = 0;
        long downloadedSize = 0;


        Response(ApiResponse response) {
            super(response);
        }

        void updateApiResponse(ApiResponse response) {
            this.apiResponse = response;
        }

        public String getDownloadedFileName() {
            return downloadedFileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public long getDownloadedSize() {
            return downloadedSize;
        }

        public float getProgress() {
            // A fraction from 0 to 1, not a percentage: 512 of 2048 bytes gives 0.25. With
            // fileSize 0 the float division yields NaN or infinity rather than throwing.
            return (float) downloadedSize / (float) fileSize;
        }

        public Bitmap getBitmap() {
            Bitmap bitmap = null;
            try {
                // Null when the file name is empty or the file cannot be decoded; any exception is
                // logged and also gives null.
                bitmap = BitmapFactory.decodeFile(getDownloadedFileName());
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            return bitmap;
        }
    }
}
