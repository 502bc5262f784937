/*
 * Result that holds loaded achievements, filled in bulk through addAll.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WALoadAchievementResult extends WAResult {

    private final List<WAAchievement> achievements = new ArrayList<>();

    public WALoadAchievementResult(int code, String message) {
        super(code, message);
    }

    public List<WAAchievement> getAchievements() {
        return achievements;
    }

    /**
     * A null collection is ignored, but null elements inside a collection are added as they are.
     * getAchievements returns the live list.
     */
    public void addAll(Collection<WAAchievement> items) {
        if (items != null) {
            achievements.addAll(items);
        }
    }
}
