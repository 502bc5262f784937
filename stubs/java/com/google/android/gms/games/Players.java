// Stand-in for Google Play services (com.google.android.gms.games.Players).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    Player getCurrentPlayer(GoogleApiClient client);
}
