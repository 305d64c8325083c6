/*
 * Stand-in for Unity's player activity (not available here): the Activity that runs the game;
 * the player's view and engine are not part of it.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's activity, which creates its UnityPlayer in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
