// Stand-in for Google Play services (com.google.android.gms.games.Games): the player and achievements of the stand-in
// device account, kept in memory by stubs.GooglePlayServices.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;

import stubs.GooglePlayServices;

/**
 * Offers only Players, Achievements, signOut, the API and the scope, while the Play services Games
 * class also offers leaderboards, events and other clients.
 */
public final class Games {
    public static final Api<?> API = new Api<Object>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Players Players = new Players() {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? GooglePlayServices.currentPlayer() : null;
        }
    };

    public static final Achievements Achievements = GooglePlayServices.achievements();

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        client.disconnect();
        return new PendingResult<>(new Status(0, "Signed out"));
    }

    private Games() {
    }
}
