package com.wa.sdk.social.model;

import android.net.Uri;

public class WAAchievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private String achievementId;
    private String name;
    private String description;
    private int type;
    private int state;
    private int currentSteps;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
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

    public int getCurrentSteps() {
        return currentSteps;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    public String getFormattedCurrentSteps() {
        return formattedCurrentSteps;
    }

    public void setFormattedCurrentSteps(String formattedCurrentSteps) {
        this.formattedCurrentSteps = formattedCurrentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public String getFormattedTotalSteps() {
        return formattedTotalSteps;
    }

    public void setFormattedTotalSteps(String formattedTotalSteps) {
        this.formattedTotalSteps = formattedTotalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public WAPlayer getPlayer() {
        return player;
    }

    public void setPlayer(WAPlayer player) {
        this.player = player;
    }

    public Uri getRevealedImageUri() {
        return revealedImageUri;
    }

    public void setRevealedImageUri(Uri revealedImageUri) {
        this.revealedImageUri = revealedImageUri;
    }

    public Uri getUnlockedImageUri() {
        return unlockedImageUri;
    }

    public void setUnlockedImageUri(Uri unlockedImageUri) {
        this.unlockedImageUri = unlockedImageUri;
    }

    public long getXpValue() {
        return xpValue;
    }

    public void setXpValue(long xpValue) {
        this.xpValue = xpValue;
    }
}
