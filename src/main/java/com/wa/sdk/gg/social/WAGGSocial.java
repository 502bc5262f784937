/*
 * Implements the SDK social interface for Google Play Games by forwarding each call to the
 * GoogleGameService singleton, so every instance shares one connection, player and login state.
 * Sign-in must come first, since achievement calls answer -202 until the client is connected. The
 * host must forward onActivityResult so that sign-in resolutions can finish.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.WAISocial;

/**
 * Google game service implementation.
 */
public class WAGGSocial extends WAISocial {

    @Override
    public void signInGame(Activity activity, WACallback loginCallback) {
        GoogleGameService.getInstance().signIn(activity, loginCallback);
    }

    @Override
    public void signOutGame() {
        GoogleGameService.getInstance().signOut();
    }

    @Override
    public void unlockAchievement(String achievementId, WACallback callback) {
        GoogleGameService.getInstance().unlockAchievement(achievementId, callback);
    }

    @Override
    public void increaseAchievement(String achievementId, int numSteps, WACallback callback) {
        // increaseAchievement maps onto the service's incrementAchievement, with numSteps passed
        // through unchanged.
        GoogleGameService.getInstance().incrementAchievement(achievementId, numSteps, callback);
    }

    @Override
    public int displayAchievement(Activity activity) {
        // Returns 200 when the achievements screen was launched and -202 when not signed in.
        return GoogleGameService.getInstance().displayAchievements(activity);
    }

    @Override
    public void setStepsAchievement(String achievementId, int numSteps, WACallback callback) {
        GoogleGameService.getInstance().setStepsAchievement(achievementId, numSteps, callback);
    }

    @Override
    public void revealAchievement(String achievementId, WACallback callback) {
        GoogleGameService.getInstance().revealAchievement(achievementId, callback);
    }

    @Override
    public void loadAchievements(boolean forceReload, WACallback callback) {
        GoogleGameService.getInstance().loadAchievements(forceReload, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return GoogleGameService.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
