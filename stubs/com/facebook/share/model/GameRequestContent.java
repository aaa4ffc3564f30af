// Stand-in for the Facebook SDK's GameRequestContent (the real SDK is not used here): what a game request dialog sends.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameRequestContent {

    /**
     * This stub's ActionType holds only SEND and ASKFOR, while the SDK's
     * GameRequestContent.ActionType also has TURN.
     */
    public enum ActionType {
        SEND,
        ASKFOR
    }

    /**
     * This stub's Filters holds only APP_NON_USERS, while the SDK's GameRequestContent.Filters
     * also offers APP_USERS, so content asking for that filter cannot be built here.
     */
    public enum Filters {
        APP_NON_USERS
    }

    private final String message;
    private final String title;
    private final List<String> recipients;
    private final String data;
    private final ActionType actionType;
    private final String objectId;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.title = builder.title;
        this.recipients = builder.recipients == null ? null
                : Collections.unmodifiableList(new ArrayList<String>(builder.recipients));
        this.data = builder.data;
        this.actionType = builder.actionType;
        this.objectId = builder.objectId;
        this.filters = builder.filters;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public String getData() {
        return data;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {

        private String message;
        private String title;
        private List<String> recipients;
        private String data;
        private ActionType actionType;
        private String objectId;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
