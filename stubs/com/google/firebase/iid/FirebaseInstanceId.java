// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid 17): the served versions
// are on the androidx line and the newest drop getToken(). There is no Firebase host here, so the
// registration token is made on this device: a random id, made once per process and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null, unlike Firebase, which returns null before a token exists.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
