/*
 * Tracking channel contract; Platform hands each game report and event to all tracking components.
 */
package com.rendatix.tsdk;

import java.util.Map;

public interface ITrack {
    void reportGameData(String serverId, String serverName, String gameUid, String gameNickname, int gameLevel);

    void trackEvent(String eventId, Map<String, Object> params);
}
