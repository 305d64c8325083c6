/*
 * Returns the device's advertising ID from Google Play services, or an empty string when the
 * lookup throws or returns no info.
 */
package com.sdk.advertisingID;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class MainActivity
 {

	public static String getID(Activity context)
	{
		AdvertisingIdClient.Info adInfo = null;
		try {
			System.out.println("GET INFO111111111111!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// This call blocks and throws if it is made on the main thread. Such exceptions fall
			// into the catch below and give the empty result.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			System.out.println("GET INFO!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("GET INFO Exception!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		 
		if (adInfo == null)
			return "";
		
		return adInfo.getId();
	}


}
