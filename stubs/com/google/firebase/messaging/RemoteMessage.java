// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): one push message, holding
// its data map. A test builds one to deliver a push to a FirebaseMessagingService subclass.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
