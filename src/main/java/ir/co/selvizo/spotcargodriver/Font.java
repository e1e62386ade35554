/*
 * Application subclass whose onCreate only calls through to the default behaviour.
 */
package ir.co.selvizo.spotcargodriver;

import android.app.Application;

public class Font extends Application
{


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
