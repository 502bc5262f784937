/*
 * Mutable level with a number and an xp range from minXp to maxXp; nothing checks that minXp stays
 * at or below maxXp.
 */
package com.wa.sdk.social.model;

public class WAPlayerLevel {

    private int levelNumber;
    private long maxXp;
    private long minXp;

    public WAPlayerLevel() {
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public void setMaxXp(long maxXp) {
        this.maxXp = maxXp;
    }

    public void setMinXp(long minXp) {
        this.minXp = minXp;
    }
}
