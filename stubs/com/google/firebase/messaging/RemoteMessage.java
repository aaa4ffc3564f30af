// Stand-in for Firebase Messaging's RemoteMessage (Firebase is not available here): a push's data payload.
// Hooks:
//   public RemoteMessage(Map<String, String> data)  a push carrying data, as a test delivers it
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
