/*
 * Extracts the entries of a zip archive on disk into a destination directory, creating folders as
 * needed. The constructor normalizes the destination to end in a slash and creates it. unzip then
 * streams entries one at a time, rewriting backslashes to slashes and skipping any entry whose
 * canonical path falls outside the destination. It returns false on the first exception and true
 * otherwise.
 */
package ir.cyvitor.netup.FileSystem;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    private String _zipFile;
    private String _location;

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        // Paths are built by plain string concatenation, so without the slash "/data/out" plus
        // "a.txt" would give "/data/outa.txt".
        _location = !location.endsWith("/") ? location + "/" : location;
        // An empty name resolves to _location itself, so the destination exists before any entry
        // is written.
        _dirChecker("");
    }

    public boolean unzip() {
        FileInputStream is = null;
        ZipInputStream zis = null;
        try {
            is = new FileInputStream(_zipFile);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[3072];
            while ((ze = zis.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                String filename = ze.getName();
                // Turns "dir\\a.txt" into "dir/a.txt" so Windows-style names are checked and
                // written as subpaths.
                filename = filename.replace("\\", "/");

                // Skip entries that would end up outside the target directory
                String targetPath = new File(_location + filename).getCanonicalPath();
                // Appending the separator means "/data/out2/x" does not pass for destination
                // "/data/out".
                if (!targetPath.startsWith(new File(_location).getCanonicalPath() + File.separator)) {
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    _dirChecker(filename);
                } else {
                    // File entries may arrive without or before their directory entries, so
                    // parents are created here.
                    new File(targetPath).getParentFile().mkdirs();
                    FileOutputStream fileoutputstream = new FileOutputStream(_location + filename);
                    int n;
                    // read returns -1 at the end of the current entry, so this loop copies only
                    // one entry.
                    while ((n = zis.read(buffer)) > 0) {
                        fileoutputstream.write(buffer, 0, n);
                        fileoutputstream.flush();
                    }
                    zis.closeEntry();
                    fileoutputstream.close();
                }
            }

            zis.close();
            is.close();

        } catch (Exception e) {
            try {
                if (is != null)
                    is.close();
                if (zis != null)
                    zis.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Any failure stops the whole extraction, and files already written are left on disk.
            return false;
        }
        return true;
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
