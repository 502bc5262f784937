/*
 * Result that carries friends as WAUser entries; the code and message are passed to WAResult.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.List;

public class WAFriendsResult extends WAResult {

    private final List<WAUser> friends = new ArrayList<>();

    public WAFriendsResult(int code, String message) {
        super(code, message);
    }

    public List<WAUser> getFriends() {
        return friends;
    }

    /**
     * Null users are skipped. getFriends returns the live list.
     */
    public void add(WAUser item) {
        if (item != null) {
            friends.add(item);
        }
    }
}
