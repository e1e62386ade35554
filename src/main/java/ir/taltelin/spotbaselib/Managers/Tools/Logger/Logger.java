/*
 * Funnels the library's log calls: log writes a message at Android error level, tagged with
 * classMethod.
 */
package ir.taltelin.spotbaselib.Managers.Tools.Logger;

import android.util.Log;

public class Logger {
    public static void debugLog(String classMethod, String message) {
    }

    public static void log(String classMethod, String message) {
        Log.e(classMethod, message);
    }


    public static void logException(Exception e) {
    }
}
