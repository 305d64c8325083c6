/*
 * Stand-in for Google Play services' advertising ID client, which works only with Play services,
 * signed by Google, on the device: the ID is one random UUID, made on first use and kept in the
 * app's preferences. Like the real client, it refuses to run on the main thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {

	public static final class Info {
		private final String mId;

		Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		// The ID is stored per app, so each app gets its own ID; the real ID is shared
		// device-wide.
		SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		synchronized (AdvertisingIdClient.class) {
			if (!prefs.contains("id")) {
				prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
			}
		}
		return new Info(prefs.getString("id", null));
	}
}
