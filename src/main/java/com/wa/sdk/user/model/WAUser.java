/*
 * A user profile holding an id, name, picture and platform, filled in either through the
 * four-argument constructor or through the setters.
 */
package com.wa.sdk.user.model;

public class WAUser {

    private String id;
    private String name;
    private String picture;
    private String platform;

    public WAUser() {
    }

    public WAUser(String id, String name, String picture, String platform) {
        this.id = id;
        this.name = name;
        this.picture = picture;
        this.platform = platform;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
