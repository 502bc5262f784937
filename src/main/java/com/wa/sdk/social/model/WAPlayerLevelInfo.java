/*
 * Mutable level progress: current and next WAPlayerLevel, total xp, last level-up time and a
 * max-level flag.
 */
package com.wa.sdk.social.model;

public class WAPlayerLevelInfo {

    private WAPlayerLevel currentLevel;
    private WAPlayerLevel nextLevel;
    private long currentXpTotal;
    private long lastLevelUpTimestamp;
    /**
     * Set on its own: setting it to true does not clear nextLevel, and nothing checks that
     * currentXpTotal lies within the current level's range.
     */
    private boolean maxLevel;

    public WAPlayerLevelInfo() {
    }

    public void setCurrentLevel(WAPlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setNextLevel(WAPlayerLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setCurrentXpTotal(long currentXpTotal) {
        this.currentXpTotal = currentXpTotal;
    }

    public void setLastLevelUpTimestamp(long lastLevelUpTimestamp) {
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
    }

    public void setMaxLevel(boolean maxLevel) {
        this.maxLevel = maxLevel;
    }
}
