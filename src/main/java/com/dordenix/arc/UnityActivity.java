package com.dordenix.arc;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity player activity that the ARC games' activities extend.
 */
public class UnityActivity extends UnityPlayerActivity {
}
