// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (the host, not part of this project):
// a plain Activity. It redeclares no lifecycle method, so UnityAndroid's protected overrides keep Activity's access.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
