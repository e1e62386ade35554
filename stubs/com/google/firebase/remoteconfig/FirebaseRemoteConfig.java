// Stand-in for Firebase Remote Config (firebase-config, old API with activateFetched): serves the defaults of the XML resource given to setDefaults; fetch never reaches a server.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Values come from the defaults only: setDefaults reads an XML resource of
 * &lt;entry&gt;&lt;key&gt;..&lt;/key&gt;&lt;value&gt;..&lt;/value&gt;&lt;/entry&gt; elements through the
 * application context of ApplicationDelegate. fetch gives a finished, successful Task and
 * nothing new to activate. An unknown key gives "", as in Firebase.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Developer mode changes nothing here, since no fetch ever runs; in Firebase it lifts fetch
     * throttling.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        // Only the settings are given; unlike Firebase, there is no last fetch time or fetch
        // status.
        return () -> configSettings;
    }

    /**
     * Replaces the defaults by the entries of the XML resource. A resource that cannot be read
     * leaves no defaults.
     */
    public synchronized void setDefaults(int resourceId) {
        defaults.clear();
        Context context = ApplicationDelegate.getContext();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName()))
                        key = parser.nextText();
                    else if ("value".equals(parser.getName()))
                        value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null)
                        defaults.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser != null)
                parser.close();
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Nothing is ever fetched, so there is nothing to activate.
     */
    public boolean activateFetched() {
        return false;
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
