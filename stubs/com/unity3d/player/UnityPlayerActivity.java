// Stand-in for the Unity engine's game activity, which this project does not rebuild.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's, which creates the player in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
