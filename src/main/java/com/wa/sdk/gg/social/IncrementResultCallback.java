/*
 * Turns the result of an immediate increment-achievement call into the SDK callback. onResult
 * casts the generic result, and handleResult reports 200 with the Play status message on success.
 * On failure it maps the Play status code to an SDK code: 3000, 3001, 3002 and 3003 become -604,
 * -602, -601 and -603, and any other code becomes 400. Both paths attach the achievement id and
 * report nothing when no callback was given.
 */
package com.wa.sdk.gg.social;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

class IncrementResultCallback implements ResultCallback {

    final WACallback callback;
    final GoogleGameService service;

    IncrementResultCallback(GoogleGameService service, WACallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull Result result) {
        // The cast holds because incrementAchievement registers this callback on an
        // UpdateAchievementResult pending result.
        handleResult((Achievements.UpdateAchievementResult) result);
    }

    public void handleResult(@NonNull Achievements.UpdateAchievementResult pResult) {
        final int statusCode;
        final String statusMsg = pResult.getStatus().getStatusMessage();
        if (pResult.getStatus().isSuccess()) {
            if (callback != null) {
                WAUpdateAchievementResult wapResult = new WAUpdateAchievementResult(
                        200, statusMsg);
                wapResult.setAchievementId(pResult.getAchievementId());
                callback.onSuccess(200, statusMsg, wapResult);
            }
        } else {
            // transform status code.
            int errorCode = 400;
            // For example, status 3001 sets errorCode to -602, while an unlisted code falls to
            // default and keeps 400.
            switch (pResult.getStatus().getStatusCode()) {
                case 3000:
                    errorCode = -604;
                    break;
                case 3001:
                    errorCode = -602;
                    break;
                case 3002:
                    errorCode = -601;
                    break;
                case 3003:
                    errorCode = -603;
                    break;
                default:
            }
            statusCode = errorCode;
            if (callback != null) {
                WAUpdateAchievementResult wapResult = new WAUpdateAchievementResult(
                        statusCode, statusMsg);
                wapResult.setAchievementId(pResult.getAchievementId());
                callback.onError(statusCode, statusMsg, wapResult, null);
            }
        }
    }
}
