/*
 * Mutable holder for one achievement: id, name, description, a type and state, current and total
 * step counts with their formatted forms, a last-update time, a WAPlayer, two image URIs and an xp
 * value.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

public class WAAchievement {

    /**
     * The state field is a plain int, so it can hold any value. An unset state reads 0, the same
     * as STATE_UNLOCKED.
     */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private String achievementId;
    private String name;
    private String description;
    private int type;
    private int state;
    /**
     * currentSteps and totalSteps have independent setters; nothing checks that the current count
     * stays within the total.
     */
    private int currentSteps;
    /**
     * Formatted step strings are stored as given and are not derived from the int counts.
     */
    private String formattedCurrentSteps;
    private int totalSteps;
    private String formattedTotalSteps;
    private long lastUpdatedTimestamp;
    private WAPlayer player;
    private Uri revealedImageUri;
    private Uri unlockedImageUri;
    private long xpValue;

    public WAAchievement() {
    }

    public String getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    public void setFormattedCurrentSteps(String formattedCurrentSteps) {
        this.formattedCurrentSteps = formattedCurrentSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setFormattedTotalSteps(String formattedTotalSteps) {
        this.formattedTotalSteps = formattedTotalSteps;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public void setPlayer(WAPlayer player) {
        this.player = player;
    }

    public void setRevealedImageUri(Uri revealedImageUri) {
        this.revealedImageUri = revealedImageUri;
    }

    public void setUnlockedImageUri(Uri unlockedImageUri) {
        this.unlockedImageUri = unlockedImageUri;
    }

    public void setXpValue(long xpValue) {
        this.xpValue = xpValue;
    }
}
