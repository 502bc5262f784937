/*
 * Wraps a Google Play Games API client in a process-wide singleton that signs a player in and runs
 * achievement calls. signIn stores the activity and login callback, then reconnects. onConnected
 * converts the current Google player and answers the stored callback. onConnectionFailed starts a
 * resolution activity or shows an error dialog, and the results of those come back through
 * onActivityResult into the callback manager, which routes them by request code to the two sign-in
 * callbacks registered in the constructor. Achievement methods check the connection first and pass
 * their pending results to per-operation callbacks, which share resolvingError and loginCallback
 * with the listener classes.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAPlayerLevel;
import com.wa.sdk.social.model.WAPlayerLevelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Google game service
 */
public final class GoogleGameService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code sent with the achievements screen intent, computed once from the callback
     * manager's offset enum.
     */
    private static final int displayAchievementRequestCode = WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static GoogleGameService instance = null;

    /**
     * Routes resolution results by request code; built in the constructor so the sign-in callbacks
     * are registered before any result can arrive.
     */
    private final WACallbackManager callbackManager;

    /**
     * Set by onConnected; signIn answers from it directly while the client is still connected.
     */
    private WAPlayer currentPlayer;
    /**
     * Built lazily by connect or onConnectionSuspended from the application context, then reused
     * across sign-ins.
     */
    private GoogleApiClient apiClient;
    /**
     * Package-private so the dialog listeners and result callbacks can answer it; onConnected
     * clears it after answering, so a later reconnect reports nothing.
     */
    WACallback loginCallback;

    /**
     * Activity from the latest signIn, used to launch resolution intents and error dialogs.
     */
    private Activity activity;
    /**
     * Taken from the first signIn's activity and only set while null, so the client is built from
     * the application context rather than a single activity.
     */
    private Context context;

    /**
     * True while a resolution activity or error dialog is in progress, which makes
     * onConnectionFailed do nothing; signIn, the dialog listeners and the result callbacks reset
     * it.
     */
    boolean resolvingError = false;

    /**
     * Registers the sign-in and retry callbacks under the same request codes that
     * onConnectionFailed later passes to startResolutionForResult and the error dialog.
     */
    private GoogleGameService() {
        callbackManager = WACallbackManager.Factory.create();
        activity = null;
        registerCallback(callbackManager, 64318/*RC_SIGN_IN*/, new SignInResultCallback(this));
        registerCallback(callbackManager, 64319/*RC_RESOLVE*/, new SignInRetryCallback(this));
    }

    /**
     * The null check and the creation sit inside the class lock, so concurrent first calls build
     * only one instance.
     */
    public static GoogleGameService getInstance() {
        synchronized (GoogleGameService.class) {
            if (instance == null) {
                instance = new GoogleGameService();
            }
        }
        return instance;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks the Games API for the signed-in player now that the client is connected.
        Player googlePlayer = Games.Players.getCurrentPlayer(apiClient);
        if (googlePlayer == null) {
            // Only logged: toWAPlayer then returns null and the login callback gets a null player.
            LogUtil.e(GgLogTag.TAG, "WAGoogleGameService--Payer data is null");
        }
        currentPlayer = toWAPlayer(googlePlayer);
        // Answers the pending login once, then drops it so that a reconnect after a suspension
        // does not report success again.
        if (loginCallback != null) {
            loginCallback.onSuccess(200, "Sing-in success", currentPlayer);
        }
        loginCallback = null;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // With no context, because signIn was never called, a suspension is ignored; otherwise a
        // client is built with the same configuration as connect if needed, then reconnected.
        if (context != null) {
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                        .build();
            }
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        LogUtil.e(GgLogTag.TAG, "WAGGLogin--on service connectGoogleService failed");

        // Ignores failures while a resolution is already running, so repeated failures do not
        // stack dialogs or activities.
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    // Set before launching, so a failure that arrives while the resolution
                    // activity is open is ignored.
                    resolvingError = true;
                    // SIGN_IN_REQUIRED and INVALID_ACCOUNT use the sign-in request code and every
                    // other resolvable error uses the retry code; both callbacks reconnect on
                    // RESULT_OK.
                    if (ConnectionResult.SIGN_IN_REQUIRED == result
                            .getErrorCode()
                            || ConnectionResult.INVALID_ACCOUNT == result
                            .getErrorCode()) {
                        result.startResolutionForResult(activity, 64318/*RC_SIGN_IN*/);
                    } else {
                        result.startResolutionForResult(activity, 64319/*RC_RESOLVE*/);
                    }
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, it falls back to reconnecting the
                    // existing client.
                    if (apiClient != null) {
                        apiClient.connect();
                    }
                }
            } else {
                // With no resolution, Play services is asked for an error dialog tied to the retry
                // request code.
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, result.getErrorCode(), 64319/*RC_RESOLVE*/);
                if (dialog == null) {
                    // With no dialog to show, the login fails at once with 400.
                    if (loginCallback != null) {
                        loginCallback.onError(400, "Connection failed with no resolution", null, null);
                    }
                } else {
                    // Cancel answers the login with onCancel and dismiss clears resolvingError;
                    // the flag is set only once the dialog is actually showing.
                    dialog.setOnCancelListener(new SignInCancelListener(this));
                    dialog.setOnDismissListener(new SignInDismissListener(this));
                    dialog.show();
                    resolvingError = true;
                }
            }
        }
    }

    /**
     * The activity and callback are replaced on every call, and resolvingError is cleared so a new
     * failure can start a resolution. A connected client with a cached player answers at once;
     * otherwise the answer comes later from onConnected or from the failure path.
     */
    public void signIn(Activity activity, WACallback callback) {
        if (context == null) {
            context = activity.getApplicationContext();
        }
        resolvingError = false;
        this.activity = activity;
        loginCallback = callback;
        if (isSignedIn() && currentPlayer != null) {
            if (callback != null) {
                // Answers synchronously; unlike onConnected, this path leaves loginCallback set.
                loginCallback.onSuccess(200, "Sing-in success", currentPlayer);
            }
        } else {
            // Disconnecting first makes connect start a new connection attempt, so onConnected
            // runs again and refreshes the player.
            disconnect();
            connect();
        }
    }

    /**
     * Only acts on a connected client. currentPlayer is kept, but signIn ignores it until the
     * client is connected again, because it checks isSignedIn first.
     */
    public void signOut() {
        if (apiClient != null && apiClient.isConnected()) {
            Games.signOut(apiClient);
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }
    }

    /**
     * Returns 200 once the achievements screen is launched, or -202 without launching when the
     * client is not connected.
     */
    public int displayAchievements(Activity activity) {
        int statusCode;
        if (isSignedIn()) {
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), displayAchievementRequestCode);
            statusCode = 200;
        } else {
            statusCode = -202;
        }
        return statusCode;
    }

    /**
     * Every achievement method follows this shape: when not connected it answers -202
     * synchronously and returns; otherwise it makes the API call and lets a per-operation
     * ResultCallback translate the status into the SDK callback.
     */
    public void unlockAchievement(final String achievementId, final WACallback callback) {
        if (!isSignedIn()) {
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service", null, null);
            }
            return;
        }

        PendingResult<Achievements.UpdateAchievementResult> pResult = Games.Achievements.unlockImmediate(apiClient, achievementId);
        pResult.setResultCallback(new UnlockResultCallback(this, callback));
    }

    public void incrementAchievement(String achievementId, int numSteps, WACallback callback) {
        if (!isSignedIn()) {
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service", null, null);
            }
            return;
        }
        // numSteps is passed through unchanged; IncrementResultCallback maps the outcome.
        PendingResult<Achievements.UpdateAchievementResult> pResult = Games.Achievements.incrementImmediate(apiClient, achievementId, numSteps);
        pResult.setResultCallback(new IncrementResultCallback(this, callback));
    }

    public void setStepsAchievement(String achievementId, int numSteps, WACallback callback) {
        if (!isSignedIn()) {
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service", null, null);
            }
            return;
        }
        // Same flow as incrementAchievement, with SetStepsResultCallback mapping the outcome.
        PendingResult<Achievements.UpdateAchievementResult> pResult = Games.Achievements.setStepsImmediate(apiClient, achievementId, numSteps);
        pResult.setResultCallback(new SetStepsResultCallback(this, callback));
    }

    public void revealAchievement(String achievementId, WACallback callback) {
        if (!isSignedIn()) {
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service", null, null);
            }
            return;
        }
        PendingResult<Achievements.UpdateAchievementResult> pResult = Games.Achievements.revealImmediate(apiClient, achievementId);
        pResult.setResultCallback(new UpdateAchievementCallback(this, callback));
    }

    public void loadAchievements(boolean forceReload, WACallback callback) {
        if (!isSignedIn()) {
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service", null, null);
            }
            return;
        }
        // forceReload is passed straight to the Games API load call.
        PendingResult<Achievements.LoadAchievementsResult> pResult = Games.Achievements.load(apiClient, forceReload);
        pResult.setResultCallback(new LoadAchievementsCallback(this, callback));
    }

    /**
     * The host activity must forward its results here, or sign-in resolutions never reconnect or
     * answer the login.
     */
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        return callbackManager.onActivityResult(requestCode, responseCode, intent);
    }


    /**
     * Only a connected client counts, so a client that is still connecting reports not signed in.
     */
    private boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * Package-private so the sign-in result callbacks can retry. It needs the context captured by
     * signIn, and the client is built only once.
     */
    final void connect() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        }
        apiClient.connect();
    }

    private void disconnect() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Returns null for a null player. Level info and the current and next levels are copied only
     * when present, so those fields stay unset otherwise.
     */
    private WAPlayer toWAPlayer(Player player) {
        WAPlayer waPlayer = null;
        if (player == null) {
            return waPlayer;
        }
        waPlayer = new WAPlayer("GOOGLE");
        waPlayer.setPlayerId(player.getPlayerId());
        waPlayer.setDisplayName(player.getDisplayName());
        // Name and display name both take the player's display name.
        waPlayer.setName(player.getDisplayName());
        waPlayer.setTitle(player.getTitle());

        // player level info
        PlayerLevelInfo levelInfo = player.getLevelInfo();
        if (levelInfo != null) {
            WAPlayerLevelInfo wapLevelInfo = new WAPlayerLevelInfo();

            PlayerLevel playerLevel = levelInfo.getCurrentLevel();
            if (playerLevel != null) {
                WAPlayerLevel waPlayerLevel = new WAPlayerLevel();
                waPlayerLevel.setLevelNumber(playerLevel.getLevelNumber());
                waPlayerLevel.setMaxXp(playerLevel.getMaxXp());
                waPlayerLevel.setMinXp(playerLevel.getMinXp());
                wapLevelInfo.setCurrentLevel(waPlayerLevel);
            }

            wapLevelInfo.setCurrentXpTotal(levelInfo.getCurrentXpTotal());
            wapLevelInfo.setLastLevelUpTimestamp(levelInfo.getLastLevelUpTimestamp());

            playerLevel = levelInfo.getNextLevel();
            if (playerLevel != null) {
                WAPlayerLevel waPlayerLevel = new WAPlayerLevel();
                waPlayerLevel.setLevelNumber(playerLevel.getLevelNumber());
                waPlayerLevel.setMaxXp(playerLevel.getMaxXp());
                waPlayerLevel.setMinXp(playerLevel.getMinXp());
                wapLevelInfo.setNextLevel(waPlayerLevel);
            }
            wapLevelInfo.setMaxLevel(levelInfo.isMaxLevel());
            waPlayer.setLevelInfo(wapLevelInfo);
        }

        waPlayer.setBannerImageLandScapeUri(player.getBannerImageLandscapeUri());
        waPlayer.setBannerImageLandScapeUrl(player.getBannerImageLandscapeUrl());
        waPlayer.setBannerImagePortraitUri(player.getBannerImagePortraitUri());
        waPlayer.setBannerImagePortraitUrl(player.getBannerImagePortraitUrl());

        waPlayer.setHiResImageUri(player.getHiResImageUri());
        waPlayer.setHiResImageUrl(player.getHiResImageUrl());
        waPlayer.setIconImageUri(player.getIconImageUri());
        waPlayer.setIconImageUrl(player.getIconImageUrl());
        waPlayer.setLastPlayedWithTimestamp(player.getLastPlayedWithTimestamp());
        waPlayer.setRetrievedTimestamp(player.getRetrievedTimestamp());

        waPlayer.setHasHiResImage(player.hasHiResImage());
        waPlayer.setHasIconImage(player.hasIconImage());
        return waPlayer;
    }

    /**
     * Returns null rather than an empty list when the buffer is null or empty, and skips null
     * entries. Standard achievements map to type 0; incremental ones map to type 1 and also copy
     * their step counts. The hidden state maps to 2, and each player is converted through
     * toWAPlayer.
     */
    List toWAAchievements(AchievementBuffer achievementBuffer) {
        List results = null;
        if (achievementBuffer == null || achievementBuffer.getCount() < 1) {
            return results;
        }
        results = new ArrayList();
        // Iterate
        for (Achievement achievement : achievementBuffer) {
            if (achievement == null) {
                continue;
            }
            WAAchievement waAchievement = new WAAchievement();
            waAchievement.setAchievementId(achievement.getAchievementId());
            waAchievement.setName(achievement.getName());

            // Only the incremental type copies step fields; a type other than these two leaves the
            // type unset.
            switch (achievement.getType()) {
                case Achievement.TYPE_STANDARD:
                    waAchievement.setType(0);
                   break;
                case Achievement.TYPE_INCREMENTAL:
                    waAchievement.setType(1);
                    waAchievement.setCurrentSteps(achievement.getCurrentSteps());
                    waAchievement.setFormattedCurrentSteps(achievement.getFormattedCurrentSteps());
                    waAchievement.setFormattedTotalSteps(achievement.getFormattedTotalSteps());
                    waAchievement.setTotalSteps(achievement.getTotalSteps());
                    break;
            }

            switch(achievement.getState()) {
                case Achievement.STATE_UNLOCKED:
                    waAchievement.setState(WAAchievement.STATE_UNLOCKED);
                    break;
                case Achievement.STATE_REVEALED:
                    waAchievement.setState(WAAchievement.STATE_REVEALED);
                    break;
                case Achievement.STATE_HIDDEN:
                    waAchievement.setState(2);
                    break;
            }

            waAchievement.setDescription(achievement.getDescription());
            waAchievement.setLastUpdatedTimestamp(achievement.getLastUpdatedTimestamp());

            waAchievement.setPlayer(toWAPlayer(achievement.getPlayer()));

            waAchievement.setRevealedImageUri(achievement.getRevealedImageUri());
            waAchievement.setUnlockedImageUri(achievement.getUnlockedImageUri());
            waAchievement.setXpValue(achievement.getXpValue());

            results.add(waAchievement);
        }
        return results;
    }

    /**
     * Only the factory's manager implementation supports registration; any other manager fails
     * with IllegalStateException.
     */
    private void registerCallback(WACallbackManager callbackManager, int requestCode, WACallbackManagerImpl.Callback callback) {
        if (!(callbackManager instanceof WACallbackManagerImpl)) {
            throw new IllegalStateException("Unexpected CallbackManager, "
                    + "please use the provided Factory.");
        }
        ((WACallbackManagerImpl) callbackManager).registerCallback(requestCode, callback);
    }
}
