/*
 * run executes on a background thread. It reports onStart, then serves a fresh cached file if the
 * policy allows. Otherwise it streams the response into a .part file, reports progress once per
 * buffer, and renames the part over the cache file. Each outcome except cancellation ends in
 * finish, whose callback is posted on the main thread after the progress callbacks already queued
 * there, and which also takes the request off its queue.
 */
package ir.cyvitor.netup.Requests;

import android.content.Context;

import ir.cyvitor.netup.base.ConnectionStatus;
import ir.cyvitor.netup.base.InternetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into a file under the cache folder and reports progress on the main thread.
 * With a cache policy that allows it, a file younger than maxAge is returned without a download
 * (isOfflineResponse true). fileName is the full path, or null when the download failed.
 */
public class DownloadRequest extends Request {

    public interface OnDownloadRequestProgress {
        void onStart(DownloadRequest downloadRequest);
        void onProgress(DownloadRequest downloadRequest, long fileSize, long downloadedSize, float progress);
        void onFinish(DownloadRequest downloadRequest, boolean isOfflineResponse, ConnectionStatus connectionStatus, String fileName);
    }

    private String url;
    private DownloadCachePolicy cachePolicy;
    private OnDownloadRequestProgress listener;

    public DownloadRequest(Context context, String url, DownloadCachePolicy cachePolicy, OnDownloadRequestProgress listener) {
        super(context);
        this.url = url;
        this.cachePolicy = cachePolicy;
        this.listener = listener;
    }

    @Override
    protected void run() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onStart(DownloadRequest.this);
            }
        });

        File folder = new File(context.getCacheDir(), "netup");
        // The cache name is the hex form of url.hashCode(), so the same url always maps to the
        // same file.
        File file = new File(folder, Integer.toHexString(url.hashCode()));
        // Age is measured from the file's last-modified time, that is, when the download last
        // wrote it. With a maxAge of 60000, a file written under a minute ago is served without a
        // network call.
        if (cachePolicy != null && cachePolicy.shouldCache && file.exists()
                && System.currentTimeMillis() - file.lastModified() < cachePolicy.maxAge) {
            finish(true, ConnectionStatus.SUCCESSFUL, file.getAbsolutePath());
            return;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(InternetManager.CONNECT_TIMEOUT);
            connection.setReadTimeout(InternetManager.READ_TIMEOUT);
            // getResponseCode sends the request. Codes of 400 and more end here and leave any
            // existing cached file untouched.
            if (connection.getResponseCode() >= 400) {
                finish(false, ConnectionStatus.SERVER_ERROR, null);
                return;
            }
            // getContentLength is -1 when the server sends no length. Progress then stays 0 while
            // downloadedSize keeps growing.
            final long fileSize = connection.getContentLength();
            // Creates the cache folder if needed. Its result is not checked, so a folder that
            // cannot be made shows up as an exception from FileOutputStream.
            folder.mkdirs();
            // Writing to a separate .part file keeps an older complete copy in place until the new
            // one is whole.
            File partFile = new File(folder, file.getName() + ".part");
            InputStream inputStream = connection.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    // Checked once per buffer, so a cancel stops the copy soon. The return skips
                    // finish, whose callback cancel would suppress anyway.
                    if (isCancelled())
                        return;
                    outputStream.write(buffer, 0, n);
                    downloaded += n;
                    // Copied to a final local because downloaded keeps changing before the posted
                    // callback runs.
                    final long downloadedSize = downloaded;
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, fileSize 1000 with 250 bytes read gives progress 0.25.
                            if (listener != null)
                                listener.onProgress(DownloadRequest.this, fileSize, downloadedSize,
                                        fileSize > 0 ? (float) downloadedSize / (float) fileSize : 0f);
                        }
                    });
                }
            } finally {
                // Closed in finally, so both streams are released on cancel or on a read error.
                outputStream.close();
                inputStream.close();
            }
            // Deleted first so that renameTo does not fail on platforms where it refuses to
            // replace an existing file.
            if (file.exists())
                file.delete();
            // A failed rename becomes an IOException, which the catch reports as FAILED through
            // statusOf.
            if (!partFile.renameTo(file))
                throw new java.io.IOException("Cannot move " + partFile + " to " + file);
            finish(false, ConnectionStatus.SUCCESSFUL, file.getAbsolutePath());
        } catch (Exception e) {
            // Maps the exception to TIMEOUT, NO_INTERNET or FAILED, with no file name.
            finish(false, InternetManager.statusOf(e), null);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private void finish(final boolean isOfflineResponse, final ConnectionStatus status, final String fileName) {
        finishOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFinish(DownloadRequest.this, isOfflineResponse, status, fileName);
            }
        });
    }
}
