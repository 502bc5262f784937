// Stand-in for Google Play services (com.google.android.gms.games.achievement.Achievement).
package com.google.android.gms.games.achievement;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * Declares plain getters, while the Play services Achievement is also Parcelable and Freezable.
 */
public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    String getName();

    String getDescription();

    int getType();

    int getState();

    int getCurrentSteps();

    int getTotalSteps();

    String getFormattedCurrentSteps();

    String getFormattedTotalSteps();

    long getLastUpdatedTimestamp();

    Player getPlayer();

    Uri getRevealedImageUri();

    Uri getUnlockedImageUri();

    long getXpValue();
}
