/*
 * Turns a Google Play Games achievement-update result into WACallback calls. Success reports 200
 * with the id of the updated achievement. Failure maps four specific status codes to negative SDK
 * codes and every other status to 400, and still passes the achievement id back. When the callback
 * is null, the result is dropped.
 */
package com.wa.sdk.gg.social;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

class UpdateAchievementCallback implements ResultCallback
{
    final GoogleGameService manager;
    final WACallback callback;

    UpdateAchievementCallback(GoogleGameService manager, WACallback callback)
    {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull Result result)
    {
        // The cast assumes this callback is only attached to an achievement-update request;
        // another Result type would throw ClassCastException.
        processResult((UpdateAchievementResult) result);
    }

    public void processResult(@NonNull UpdateAchievementResult result)
    {
        String message = result.getStatus().getStatusMessage();
        if(result.getStatus().isSuccess())
        {
            if (callback != null)
            {
                WAUpdateAchievementResult advanceResult = new WAUpdateAchievementResult(200, message);
                advanceResult.setAchievementId(result.getAchievementId());
                callback.onSuccess(200, message, advanceResult);
            }
        }
        else
        {
            // This is the fallback failure code, kept for any status not listed below. For
            // example, status 3002 becomes -601, while status 8 stays 400.
            int code = 400;
            // map Google Games achievement status codes to SDK error codes
            switch (result.getStatus().getStatusCode())
            {
                case 3000:
                    code = -604;
                    break;
                case 3001:
                    code = -602;
                    break;
                case 3002:
                    code = -601;
                    break;
                case 3003:
                    code = -603;
                    break;
                default:
                    break;
            }
            if (callback != null)
            {
                WAUpdateAchievementResult advanceResult = new WAUpdateAchievementResult(code, message);
                // The id is attached on error too, so the caller can tell which achievement failed
                // to update.
                advanceResult.setAchievementId(result.getAchievementId());
                callback.onError(code, message, advanceResult, null);
            }
        }
    }
}
