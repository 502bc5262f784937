// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (the host, not part of this project):
// a plain Activity holding the player. It redeclares no lifecycle method, so UnityAndroid's protected
// overrides keep Activity's access.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }
}
