/*
 * Runs the Google billing extension through a FREHost, with a MarketBillingService bound for the
 * action and package that the extension binds with. The service gets the private half of a fresh
 * RSA pair and the extension gets the public half, as Base64 without line breaks, so signatures
 * the service makes can be checked. Every call idles the main looper before the next one.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.adobe.fre.FREHost;
import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * The Google billing extension, loaded and called as the AIR runtime does, against the Market
 * stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

	private static void call(FREHost air, Object... args) {
		air.call("googleBillingFunction", args);
		// Service connections and broadcasts are delivered on the main looper, so idling lets
		// queued requests run and their answers arrive before the next call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device's part: the Market's billing service, bound to its action.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"),
				new MarketBillingService(activity.getApplication(), keys.getPrivate()));

		FREHost air = new FREHost("com.jalronia.google.billing.GoogleBillingNativeExtension", "", activity);
		call(air, 0, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		call(air, 3, "gems.100", null);
		call(air, 3, "gems.500", null);
		call(air, 4);
		call(air, 5, "Shop", "Thank you for playing");
		call(air, 7, "notify-1/notify-2");
		System.out.println("(no orderSucceeded: the Market sent no such notifications)");
		call(air, 6);
	}
}
