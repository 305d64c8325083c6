package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ARC sign-in extension, loaded and called as the AIR runtime does. The portal is not here:
 * its page's part is played by handing its pwearc:// answers to the ARC screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ArcExample {

	/**
	 * ArcSDK makes the WebView the dialog's content view, so it is the first child of the
	 * android.R.id.content container.
	 */
	private static WebView screen() {
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void page(String url) {
		WebView screen = screen();
		System.out.println("page " + shadowOf(screen).getLastLoadedUrl() + " answers " + url);
		shadowOf(screen).getWebViewClient().shouldOverrideUrlLoading(screen, url);
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device's part: its id.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		FREHost air = new FREHost("air.com.ifree.arc.AndroidExtensionARC", "", activity);
		air.call("ARC_Init", 1);
		page("pwearc://loginstatus-user:player-2041");
		System.out.println("ARC_login, logged in:");
		air.call("ARC_login");
		System.out.println("shown: page " + shadowOf(screen()).getLastLoadedUrl());
		air.call("ARC_View");
		page("pwearc://fbconnectstatus-start");
		page("pwearc://loginstatus-facebook:player-2041;100004417;EAAB-token-x9");
		page("pwearc://fbconnectstatus-success");
		air.call("ARC_logout");
	}
}
