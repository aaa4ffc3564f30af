// Stand-in for Leanplum's LeanplumInboxMessage (its servers cannot be reached here): one inbox message.
package com.leanplum;

import org.json.JSONObject;

/**
 * Holds one inbox message's fixed fields and a volatile read flag that read() sets; remove() hands
 * the message back to its inbox.
 */
public class LeanplumInboxMessage {

    private final LeanplumInbox inbox;
    private final String messageId;
    private final String title;
    private final String subtitle;
    private final String imageFilePath;
    private final JSONObject data;
    private volatile boolean read;

    LeanplumInboxMessage(LeanplumInbox inbox, String messageId, String title, String subtitle,
            String imageFilePath, JSONObject data) {
        this.inbox = inbox;
        this.messageId = messageId;
        this.title = title;
        this.subtitle = subtitle;
        this.imageFilePath = imageFilePath;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isRead() {
        return read;
    }

    public void read() {
        read = true;
    }

    public void remove() {
        inbox.remove(this);
    }
}
