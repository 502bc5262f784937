// Stand-in for Google Play services (com.google.android.gms.games.achievement.Achievements): implemented in memory by
// stubs.GooglePlayServices.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Declares only the Immediate calls and load, not the fire-and-forget unlock, increment, setSteps
 * and reveal of Play services.
 */
public interface Achievements {
    interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }

    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    Intent getAchievementsIntent(GoogleApiClient client);

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);
}
