/*
 * Builds paths in the app's private files folder, creates folders, tests whether a path exists,
 * and copies a bundled asset into a folder by streaming it in 8 KB chunks.
 */
package ir.taltelin.spotbaselib.Managers.FileSystem;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the app's private folder.
 */
public class FileManager {

    /**
     * The app's private files folder, ending with "/".
     */
    public static String getProjectFolder(Context context) {
        // The trailing slash lets callers append a file or folder name directly, e.g.
        // getProjectFolder(c) + "DBs/".
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean makeDir(String path) {
        File folder = new File(path);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists, which would report an existing folder as a failure.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies the asset assetDir + fileName to destDir + fileName, e.g. ("…/DBs/", "Files/",
     * "app.sqlite") copies assets/Files/app.sqlite to …/DBs/app.sqlite. Throws when the asset is
     * missing or the file cannot be written.
     */
    public static void copyFromAssets(Context context, String destDir, String assetDir, String fileName) throws IOException {
        // The result is ignored: if the folder could not be made, the FileOutputStream below
        // throws an IOException instead.
        makeDir(destDir);
        // Opened before the try, so when the asset is missing there is nothing to close and the
        // IOException leaves at once.
        InputStream inputStream = context.getAssets().open(new File(assetDir, fileName).getPath());
        OutputStream outputStream = null;
        try {
            // An existing file with that name is overwritten from its start.
            outputStream = new FileOutputStream(new File(destDir, fileName));
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at the end of the asset, and n may be smaller than the buffer,
            // so only the first n bytes are written each time.
            while ((n = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, n);
        } finally {
            // Runs on success and on any exception, so the asset stream is always closed; the
            // output stream is closed only if it was opened.
            inputStream.close();
            if (outputStream != null)
                outputStream.close();
        }
    }
}
