package air.com.ifree.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREHost;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidExtensionARCTest {

	private Activity activity;
	private FREHost air;

	@Before
	public void load() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new host per test gives a fresh context, so statusEvents starts empty.
		air = new FREHost("air.com.ifree.arc.AndroidExtensionARC", "", activity);
	}

	private WebView arcScreen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Assumes that the dialog's content view holds the WebView as its first child.
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The portal page's part: its pwearc:// answers go to the screen's WebViewClient. */
	private void answer(String... urls) {
		WebView screen = arcScreen();
		for (String url : urls) {
			shadowOf(screen).getWebViewClient().shouldOverrideUrlLoading(screen, url);
		}
	}

	@Test
	public void initOpensLandscapeLoginAndReportsUserLogin() {
		// This device id must appear in the login URL's deviceid parameter.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		air.call("ARC_Init", 1);
		assertTrue(shadowOf(arcScreen()).getLastLoadedUrl().contains("/user/login?gameid=YOUR_ARC_GAME_ID&deviceid=a1b2c3&"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		Dialog screen = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(screen).isCancelable());
		// A user login answer reports loginARC_success with the id after the colon and also closes
		// the dialog.
		answer("pwearc://loginstatus-user:u1001");
		assertEquals(Arrays.asList("loginARC_success u1001"), air.context.statusEvents);
		assertFalse(screen.isShowing());
	}

	@Test
	public void initArgumentSelectsPortal() {
		air.call("ARC_Init", 0);
		assertEquals(Constants.PRODUCT_URL, ArcSDK.getSDKEnvironmentUrl());
		air.call("ARC_Init", 1);
		assertEquals(Constants.DEVELOP_URL, ArcSDK.getSDKEnvironmentUrl());
	}

	@Test
	public void loginWhenLoggedInReportsOnceAndOpensLoginPage() {
		air.call("ARC_Init", 0);
		answer("pwearc://loginstatus-guest:g7");
		// Clears the login event from init so that only ARC_login's own events are checked.
		air.context.statusEvents.clear();
		air.call("ARC_login");
		// An existing guest login is reported again exactly once, yet the login page still opens.
		assertEquals(Arrays.asList("loginARC_success g7"), air.context.statusEvents);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shadowOf(arcScreen()).getLastLoadedUrl().contains("/user/login?"));
	}

	@Test
	public void loginWhenLoggedOutOpensLoginPage() {
		air.call("ARC_Init", 0);
		Dialog first = ShadowDialog.getLatestDialog();
		air.call("ARC_login");
		// ARC_login hides the init dialog and loads its page in a newer one.
		assertFalse(first.isShowing());
		assertTrue(shadowOf(arcScreen()).getLastLoadedUrl().contains("/user/login?"));
		answer("pwearc://loginstatus-user:u5");
		assertEquals(Arrays.asList("loginARC_success u5"), air.context.statusEvents);
	}

	@Test
	public void viewOpensHomeAndReportsFacebookConnect() {
		air.call("ARC_Init", 0);
		answer("pwearc://loginstatus-user:u1");
		air.context.statusEvents.clear();
		air.call("ARC_View");
		assertTrue(shadowOf(arcScreen()).getLastLoadedUrl().contains("/?gameid=YOUR_ARC_GAME_ID&deviceid="));
		// Only the facebook loginstatus answer gives events. It repeats the login success, then
		// sends the token and the facebook id as token;id, the reverse of their order in the URL.
		// The fbconnectstatus answers add nothing.
		answer("pwearc://fbconnectstatus-start", "pwearc://loginstatus-facebook:u1;fb42;tok42",
				"pwearc://fbconnectstatus-success");
		assertEquals(Arrays.asList("loginARC_success u1", "facebooktoken tok42;fb42"), air.context.statusEvents);
	}

	@Test
	public void logoutForgetsLogin() {
		air.call("ARC_Init", 0);
		answer("pwearc://loginstatus-user:u1");
		air.context.statusEvents.clear();
		air.call("ARC_logout");
		assertEquals(Arrays.asList("onLogoutSuccess 1"), air.context.statusEvents);
		assertFalse(AndroidARCFunInit.arc.isLogin());
	}

	@Test
	public void loginBeforeInitThrows() {
		// Clearing the shared static leaves ARC_login no object to work on; later tests make a new
		// one with ARC_Init.
		AndroidARCFunInit.arc = null;
		try {
			air.call("ARC_login");
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
