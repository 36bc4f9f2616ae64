// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging):
// no served version is on the support line and there is no push host here, so subscribing only
// records the topic. Called through the obfuscated names of the version the app was built with:
// m() = getInstance(), F(topic) = subscribeToTopic(topic).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging m() {
        return INSTANCE;
    }

    public void F(String topic) {
        topics.add(topic);
    }
}
