// Stand-in for Firebase Instance ID (firebase-iid, old API with getToken()): one instance per process holding this install's push token.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The token is made once per process and never changes; no server is asked for it.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        // Never null, unlike Firebase, which gives null before a token exists.
        return token;
    }
}
