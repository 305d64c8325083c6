/*
 * Tells the Unity object named ARC, through its arcGameOn method, whether the game is in view: it
 * sends "true" each time the activity resumes and "false" each time it stops.
 */
package com.brimemex.game;

import android.os.Bundle;

import com.dordenix.arc.UnityActivity;
import com.unity3d.player.UnityPlayer;

public class GameActivity extends UnityActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UnityPlayer.UnitySendMessage("ARC", "arcGameOn", "true");
		System.out.println("ARC arcGameOn  true");	
	}

	@Override
	protected void onStop() {
		super.onStop();
		UnityPlayer.UnitySendMessage("ARC", "arcGameOn", "false");
		System.out.println("ARC arcGameOn  false");
	}

}
