/*
 * Mutable record of one game request: its id, action type, message, data payload and creation time
 * as strings, the sending and receiving users, and an attached WAFBGraphObject.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.user.model.WAUser;

public class WAFBGameRequestData {

    private String id;
    private String actionType;
    private String message;
    private String data;
    /**
     * createdTime stays a raw string; nothing here parses it into a time value.
     */
    private String createdTime;
    private WAUser from;
    private WAUser to;
    /**
     * Stays null until setObject is called, so callers of getObject must allow for null.
     */
    private WAFBGraphObject object;

    public WAFBGameRequestData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public WAUser getFrom() {
        return from;
    }

    public void setFrom(WAUser from) {
        this.from = from;
    }

    public void setTo(WAUser to) {
        this.to = to;
    }

    public WAFBGraphObject getObject() {
        return object;
    }

    public void setObject(WAFBGraphObject object) {
        this.object = object;
    }
}
