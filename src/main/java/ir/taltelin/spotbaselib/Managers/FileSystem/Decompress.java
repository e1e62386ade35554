/*
 * Extracts a zip file into a target folder and keeps the entry paths. The constructor makes sure
 * the folder path ends with a slash and creates the folder. unzip reads the entries in order and
 * maps each one to a canonical file. It skips entries that resolve outside the folder, creates
 * directory entries, and copies file data through a 3072-byte buffer. It returns false on any
 * exception and true otherwise.
 */
package ir.taltelin.spotbaselib.Managers.FileSystem;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress
{
    private String _zipFile;
    private String _location;

    public Decompress(String zipFile, String location)
    {
        _zipFile = zipFile;
        // The slash lets _location + entryName join correctly; without it, "out" and "a.txt" would
        // give "outa.txt".
        _location = location.endsWith( "/" ) ? location : location + "/";

        _dirChecker("");
    }

    public boolean unzip()
    {
        ZipInputStream  zipInputStream  = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream( _zipFile );

            ZipEntry zipEntry = null;

            zipInputStream = new ZipInputStream( fileInputStream );
            byte[]  buffer = new byte[3072];

            while( ( zipEntry = zipInputStream.getNextEntry() ) != null )
            {
                Log.v( "Decompress", "Unzipping " + zipEntry.getName() );

                // Backslash separators become slashes, so "dir\f.txt" is written as f.txt inside
                // dir rather than as a single file whose name contains a backslash.
                String entryName = zipEntry.getName( ).replace( "\\", "/" );
                File   entryFile = _entryFile( entryName );
                // An entry such as "../x" under "/data/out/" resolves to "/data/x", which fails
                // the containment check and is skipped.
                if( entryFile == null )
                {
                    Log.w( "Decompress", "Skipping entry outside target folder: " + entryName );
                    continue;
                }

                if( zipEntry.isDirectory() )
                {
                    _dirChecker( entryName );
                    continue;
                }

                // Parent folders are created here because a file entry can come before its
                // directory entry, or have no directory entry at all.
                entryFile.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream( entryFile );
                int              numberOfBytes    = 0;
                // read returns -1 at the end of the current entry, which ends the copy loop for
                // that file.
                while( ( numberOfBytes = zipInputStream.read( buffer ) ) > 0 )
                {
                    fileOutputStream.write( buffer, 0, numberOfBytes );
                    fileOutputStream.flush();
                }

                zipInputStream.closeEntry();
                fileOutputStream.close();
            }

            zipInputStream.close();
            fileInputStream.close();
        }
        catch( Exception e )
        {
            // Any I/O or path failure ends extraction with false, and entries written before the
            // failure stay on disk.
            return false;
        }
        finally
        {
            try
            {
                if( fileInputStream != null )
                    fileInputStream.close( );

                if( zipInputStream != null )
                    zipInputStream.close();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    private File _entryFile(String entryName) throws IOException
    {
        String basePath   = new File(_location).getCanonicalPath();
        File   entryFile  = new File(_location + entryName).getCanonicalFile();
        String entryPath  = entryFile.getPath();

        // The added separator keeps "/data/out2" from passing as a path inside "/data/out". The
        // equality case accepts an entry that resolves to the folder itself.
        if(entryPath.equals(basePath) || entryPath.startsWith(basePath + File.separator))
            return entryFile;

        return null;
    }

    private void _dirChecker(String dir)
    {
        File f = new File(_location + dir);

        if(!f.isDirectory())
            f.mkdirs();
    }
}
