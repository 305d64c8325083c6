/*
 * Runs the Flash helpers extension through a FREHost after giving the emulated device a Wi-Fi MAC
 * and IP address, a phone device id and the READ_PHONE_STATE permission, then prints what each
 * function code returns. After code 2 with a URL the test takes the started intent and builds
 * FlashAneNativeActivity from it itself, then reads which URL its WebView loaded. Whether
 * disposing the context closed that page is checked through isFinishing.
 */
package examples;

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
import com.jalronia.flash.ane.FlashAneNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The Flash helpers extension, loaded and called as the AIR runtime does. */
@RunWith(RobolectricTestRunner.class)
public class FlashExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device's part: Wi-Fi, the phone and its permission.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:5e:10:20:30");
		shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.2.16"));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		// The grant lets the device id be read from TelephonyManager, which requires this
		// permission.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		FREHost air = new FREHost("com.jalronia.flash.ane.FlashAneNativeExtension", "", activity);
		System.out.println("MAC: " + air.call("flashAneNativeFunction", 0).getAsString());
		System.out.println("IP: " + air.call("flashAneNativeFunction", 1).getAsString());
		air.call("flashAneNativeFunction", 2, "https://example.com/");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Robolectric records started intents rather than launching them, so the page is created
		// here from the recorded intent.
		FlashAneNativeActivity page = Robolectric.buildActivity(FlashAneNativeActivity.class, started).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("page opened: " + shadowOf(view).getLastLoadedUrl());
		System.out.println("IMEI: " + air.call("flashAneNativeFunction", 3).getAsString());
		air.context.dispose();
		System.out.println("page closed by dispose: " + page.isFinishing());
	}
}
