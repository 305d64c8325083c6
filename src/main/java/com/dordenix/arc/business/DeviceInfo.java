/*
 * Reports the device's Android API level as Build.VERSION.SDK_INT gives it.
 */
package com.dordenix.arc.business;

import android.os.Build;

public class DeviceInfo {

	/**
	 * The device's Android API level, sent to the login page as androidos.
	 */
	public static int getAndroidSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

}
