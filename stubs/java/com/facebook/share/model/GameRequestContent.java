// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent.
package com.facebook.share.model;

import java.util.List;

/**
 * Carries the message, recipients, object id, action type and data. The SDK's content also keeps
 * the title, filters and suggestions, which this stub drops.
 */
public final class GameRequestContent {

    /**
     * Has only SEND and ASKFOR, while the SDK's enum also has TURN.
     */
    public enum ActionType {
        SEND, ASKFOR
    }

    private final String message;
    private final List<String> recipients;
    private final String objectId;
    private final ActionType actionType;
    private final String data;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        recipients = builder.recipients;
        objectId = builder.objectId;
        actionType = builder.actionType;
        data = builder.data;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public String getObjectId() {
        return objectId;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        private String message;
        private List<String> recipients;
        private String objectId;
        private ActionType actionType;
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The stand-in's dialog shows no title, so it is not kept. */
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
