package com.rendatix.tsdk;

/**
 * Told when the logged-in user changes after the first login, so the game goes back to its start.
 */
public interface OnRestartListener {
    void onRestart();
}
