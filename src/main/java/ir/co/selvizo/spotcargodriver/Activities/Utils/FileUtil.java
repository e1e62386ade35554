/*
 * Resolves a picked image Uri to a file path. getPath first asks the content resolver for
 * MediaStore's DATA column, and only when that gives nothing does it call copyToCache to write the
 * bytes into the cache folder. Both steps catch their own exceptions and return a fallback string,
 * so callers get a path or the Uri's text rather than an exception.
 */
package ir.co.selvizo.spotcargodriver.Activities.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Gives a file path for a picked image. A file Uri gives its own path. A content Uri gives
     * MediaStore's DATA column; when the provider has no such column or leaves it empty, the image
     * is copied to the app's cache folder and the copy's path is returned, named with the
     * extension of the Uri's MIME type (jpg when unknown). If even the copy fails, the Uri's own
     * text is returned, so the result is never null.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the provider has no DATA column, and that
                    // case falls through to the copy.
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column >= 0) {
                        path = cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                // A failing query is only logged. path stays null, so the copy is tried next.
                e.printStackTrace();
            } finally {
                // Closed in finally, so the cursor is released whether the query found a row,
                // found none or threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (path != null && !path.isEmpty()) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return uri.getPath() != null ? uri.getPath() : uri.toString();
    }

    private static String copyToCache(Context context, Uri uri) {
        try {
            String mimeType = context.getContentResolver().getType(uri);
            String extension = null;
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                // Fallback when the map has no entry: the subtype after the slash is used, so a
                // type image/xyz that is missing from the map gives xyz.
                if (extension == null && mimeType.contains("/")) {
                    extension = mimeType.substring(mimeType.indexOf('/') + 1);
                }
            }
            if (extension == null || extension.isEmpty()) {
                extension = "jpg";
            }

            // The millisecond timestamp keeps names distinct between picks, so earlier copies are
            // not overwritten. Nothing here deletes them.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + extension);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // openInputStream can return null. The read then throws NullPointerException,
                // which the catch below handles as a RuntimeException.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Returns the Uri text rather than null, keeping getPath's result non-null.
            return uri.toString();
        }
    }
}
