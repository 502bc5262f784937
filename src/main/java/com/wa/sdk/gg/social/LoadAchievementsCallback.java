/*
 * Turns a Google Play Games achievement-load result into WACallback calls. On success it builds a
 * WALoadAchievementResult with code 200, fills it with achievements converted by the owning
 * GoogleGameService, and reports it. Any failure reports code 400 with the status message and no
 * achievements. Nothing is reported when the callback is null.
 */
package com.wa.sdk.gg.social;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WALoadAchievementResult;

class  LoadAchievementsCallback  implements ResultCallback
{
    final GoogleGameService manager;
    final WACallback callback;

    LoadAchievementsCallback(GoogleGameService manager, WACallback callback)
    {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull Result result)
    {
        // The cast assumes this callback is only attached to an achievement-load request; any
        // other Result type would throw ClassCastException here.
        processResult((LoadAchievementsResult) result);
    }

    public void processResult(@NonNull LoadAchievementsResult result)
    {
        String message = result.getStatus().getStatusMessage();
        if(result.getStatus().isSuccess())
        {
            if (callback != null)
            {
                WALoadAchievementResult advanceResult = new WALoadAchievementResult(200, message);
                // Conversion to SDK achievement objects is delegated to the manager passed at
                // construction.
                advanceResult.addAll(manager.toWAAchievements(result.getAchievements()));
                callback.onSuccess(200, message, advanceResult);
            }
        }
        else
        {
            // The switch has only a default branch, so every failure status, whatever its code, is
            // reported as 400.
            switch (result.getStatus().getStatusCode())
            {
                default:
                    if (callback != null)
                    {
                        WALoadAchievementResult advanceResult = new WALoadAchievementResult(400, message);
                        callback.onError(400, message, advanceResult, null);
                    }
                    break;
            }
        }
    }
}
