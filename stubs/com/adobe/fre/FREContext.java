/*
 * Stand-in for the Adobe AIR runtime (not available here): an extension context. The runtime gives
 * it the app's Activity and hands its status events to ActionScript; here they are printed and
 * kept in order for the host to read.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

	private Activity activity;

	/** Each status event as "code level", in the order dispatched. */
	public final List<String> statusEvents = new ArrayList<String>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The runtime's part: the Activity that hosts the AIR app. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * In this stub the event is recorded and printed at once on the calling thread, unlike AIR,
	 * which queues it for ActionScript.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(code + " " + level);
		System.out.println("status event: " + code + " " + level);
	}
}
