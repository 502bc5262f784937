/*
 * Holds an id, type and title set once in the constructor; only the id has a getter.
 */
package com.wa.sdk.social.model;

public class WAFBGraphObject {

    private String id;
    private String type;
    private String title;

    public WAFBGraphObject(String id, String type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public String getId() {
        return id;
    }
}
