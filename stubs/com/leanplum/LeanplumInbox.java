// Stand-in for Leanplum's LeanplumInbox (its servers cannot be reached here): holds the messages a test delivers.
// Hooks:
//   public static LeanplumInboxMessage addMessage(String id, String title, String subtitle, String imageFilePath, JSONObject data)
//       delivers an unread message to the inbox (replacing one with the same id); Leanplum.reset() empties the inbox
package com.leanplum;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeanplumInbox {

    private final Map<String, LeanplumInboxMessage> messages = new LinkedHashMap<String, LeanplumInboxMessage>();

    LeanplumInbox() {
    }

    public static LeanplumInboxMessage addMessage(String id, String title, String subtitle, String imageFilePath, JSONObject data) {
        LeanplumInbox inbox = Leanplum.getInbox();
        LeanplumInboxMessage message = new LeanplumInboxMessage(inbox, id, title, subtitle, imageFilePath, data);
        synchronized (inbox) {
            inbox.messages.put(id, message);
        }
        return message;
    }

    public synchronized int unreadCount() {
        int count = 0;
        for (LeanplumInboxMessage message : messages.values()) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    /** Null for an id the inbox does not hold. */
    public synchronized LeanplumInboxMessage messageForId(String id) {
        return messages.get(id);
    }

    public synchronized List<String> messagesIds() {
        return new ArrayList<String>(messages.keySet());
    }

    synchronized void remove(LeanplumInboxMessage message) {
        messages.remove(message.getMessageId());
    }

    synchronized void clear() {
        messages.clear();
    }
}
