// Stand-in for Google Play services (com.google.android.gms.games.Player): the Play Games player.
package com.google.android.gms.games;

import android.net.Uri;

/**
 * Declares only getters, while the Play services Player is also Parcelable and Freezable.
 */
public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getTitle();

    PlayerLevelInfo getLevelInfo();

    Uri getBannerImageLandscapeUri();

    String getBannerImageLandscapeUrl();

    Uri getBannerImagePortraitUri();

    String getBannerImagePortraitUrl();

    Uri getHiResImageUri();

    String getHiResImageUrl();

    Uri getIconImageUri();

    String getIconImageUrl();

    long getLastPlayedWithTimestamp();

    long getRetrievedTimestamp();

    boolean hasHiResImage();

    boolean hasIconImage();
}
