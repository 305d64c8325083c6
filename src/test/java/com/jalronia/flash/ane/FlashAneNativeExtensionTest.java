/*
 * Tests flashAneNativeFunction, whose first int argument picks the job: 0 gives the Wi-Fi MAC
 * address, 1 the Wi-Fi IP address, 2 opens a URL in FlashAneNativeActivity, and 3 gives the IMEI.
 * Results come back as String FREObjects; opening a URL returns null instead. The page stays open
 * until the context is disposed. A missing or non-int job number gives null and an exception
 * status event.
 */
package com.jalronia.flash.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class FlashAneNativeExtensionTest {

	private Activity activity;
	private FREHost air;

	@Before
	public void load() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		air = new FREHost("com.jalronia.flash.ane.FlashAneNativeExtension", "", activity);
	}

	private void connectWifi() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(info).setInetAddress(InetAddress.getByName("10.0.2.15"));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void macAddress() throws Exception {
		connectWifi();
		assertEquals("02:11:22:33:44:55", air.call("flashAneNativeFunction", 0).getAsString());
	}

	@Test
	public void ipAddress() throws Exception {
		connectWifi();
		assertEquals("10.0.2.15", air.call("flashAneNativeFunction", 1).getAsString());
	}

	@Test
	public void loadUrlShowsPageUntilContextIsDisposed() throws Exception {
		assertNull(air.call("flashAneNativeFunction", 2, "http://localhost/page"));
		// The started Intent must carry the URL to FlashAneNativeActivity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlashAneNativeActivity.class.getName(), started.getComponent().getClassName());

		// Robolectric only records started Intents, so the page activity is built from this one by
		// hand.
		FlashAneNativeActivity page = Robolectric.buildActivity(FlashAneNativeActivity.class, started).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/page", shadowOf(view).getLastLoadedUrl());
		// Disposing the context must finish the open page.
		air.context.dispose();
		assertTrue(page.isFinishing());
	}

	@Test
	public void imei() throws Exception {
		// Without READ_PHONE_STATE granted the IMEI cannot be read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", air.call("flashAneNativeFunction", 3).getAsString());
	}

	@Test
	public void missingOrNonIntFunctionNumberGivesExceptionEvent() {
		assertNull(air.call("flashAneNativeFunction"));
		// The String "0" is not an int, so it fails just as a missing argument does.
		assertNull(air.call("flashAneNativeFunction", "0"));
		assertEquals(2, air.context.statusEvents.stream().filter(e -> e.startsWith("exception ")).count());
	}

	@Test
	public void loadUrlWithoutUrlStartsNothing() {
		// FREHost passes the null URL as a null FREObject; no activity may start.
		air.call("flashAneNativeFunction", 2, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
