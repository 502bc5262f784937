/*
 * A result that carries, besides the code and message, the id of the achievement the update was
 * about.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAUpdateAchievementResult extends WAResult {

    private String achievementId;

    public WAUpdateAchievementResult(int code, String message) {
        super(code, message);
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }
}
