// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the host, not part of this project):
// UnitySendMessage prints each message and keeps it, in order, for the example and the tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** {object, method, message} of every UnitySendMessage call. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("Unity <- " + obj + "." + method + "(\"" + msg + "\")");
        messages.add(new String[] {obj, method, msg});
    }
}
