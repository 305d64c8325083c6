/*
 * Drives googleBillingFunction against a MarketBillingService that is bound for the Market's
 * billing action and signs its answers with the private half of the key passed at start. The first
 * int argument picks the job: 0 starts with a public key, 3 buys, 4 restores, 5 shows a dialog, 6
 * disposes and 7 confirms a notification. events() runs the main looper so that answers posted by
 * the service arrive before events are read, and it drops trace events. A purchase event carries
 * eleven fields joined by "|": 0 is the state, 1 the product, 2 the quantity owned, 4 the payload,
 * 6 the notification id and 8 the package.
 */
package com.jalronia.google.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.adobe.fre.FREHost;
import com.android.vending.billing.MarketBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingNativeExtensionTest {

	private static final String ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * Static so the slow RSA key generation runs once for all tests.
	 */
	private static KeyPair keys;

	private Activity activity;
	private MarketBillingService market;

	@Before
	public void setUp() throws Exception {
		if (keys == null) {
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		market = new MarketBillingService(activity.getApplication(), keys.getPrivate());
		// Binding the action within package com.android.vending yields this test's service.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), market);
	}

	private FREHost load() throws Exception {
		return new FREHost("com.jalronia.google.billing.GoogleBillingNativeExtension", "", activity);
	}

	/** The status events but traces that one call gives, once the main looper has run. */
	private static List<String> events(FREHost air, Object... args) {
		air.context.statusEvents.clear();
		air.call("googleBillingFunction", args);
		shadowOf(Looper.getMainLooper()).idle();
		return air.context.statusEvents.stream().filter(e -> !e.startsWith("trace ")).collect(Collectors.toList());
	}

	private static List<String> start(FREHost air, KeyPair key) {
		// NO_WRAP keeps the base64 key on one line.
		return events(air, 0, Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	/** A paid purchase's purchaseSucceeded data, split into its fields. */
	private String[] buyPaid(FREHost air, String productId, String developerPayload) {
		// With answer 0 the purchase must succeed, which the checks below require.
		market.setPurchaseAnswer(productId, 0);
		List<String> events = events(air, 3, productId, developerPayload);
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("purchaseSucceeded "));
		return events.get(0).substring("purchaseSucceeded ".length()).split("\\|");
	}

	@Test
	public void startIsReadyAndRestoresOnFirstRunOnly() throws Exception {
		// Only the first start restores. The restore is remembered beyond one host, since the
		// second load() makes a new host.
		assertEquals(Arrays.asList("serviceReady ", "transactionsRestored "), start(load(), keys));
		assertEquals(Arrays.asList("serviceReady "), start(load(), keys));
	}

	@Test
	public void failedRestoreIsTriedAgainOnNextStart() throws Exception {
		// Offline, the restore fails with RESULT_SERVICE_UNAVAILABLE and is not marked done, so
		// the next start tries it again.
		market.setOnline(false);
		assertEquals(Arrays.asList("serviceReady ", "transactionsRestoredFailed RESULT_SERVICE_UNAVAILABLE"),
				start(load(), keys));
		market.setOnline(true);
		assertEquals(Arrays.asList("serviceReady ", "transactionsRestored "), start(load(), keys));
	}

	@Test
	public void unboundServiceIsNotSupported() throws Exception {
		// When binding fails, start reports only serviceNotSupported.
		shadowOf(activity.getApplication()).declareActionUnbindable(ACTION);
		assertEquals(Arrays.asList("serviceNotSupported "), start(load(), keys));
	}

	@Test
	public void unpaidPurchaseIsCancelledByUser() throws Exception {
		FREHost air = load();
		start(air, keys);
		// With no answer set, the purchase comes back cancelled, named by its product.
		assertEquals(Arrays.asList("purchaseUserCancelled gem.small"), events(air, 3, "gem.small", null));
	}

	@Test
	public void paidPurchaseSucceedsWithQuantityOwned() throws Exception {
		FREHost air = load();
		start(air, keys);
		String[] fields = buyPaid(air, "gem.big", "level 3");
		assertEquals(11, fields.length);
		assertEquals(Arrays.asList("PURCHASED", "gem.big", "1"), Arrays.asList(fields).subList(0, 3));
		assertEquals("level 3", fields[4]);
		assertEquals(activity.getPackageName(), fields[8]);
		// A second purchase of the same product raises the quantity owned to 2.
		assertEquals("2", buyPaid(air, "gem.big", null)[2]);
	}

	@Test
	public void refundLowersQuantityOwned() throws Exception {
		FREHost air = load();
		start(air, keys);
		buyPaid(air, "gem.big", null);
		// Setting state 2 makes the service send a notification; after the looper runs, the last
		// event must report REFUNDED with quantity 0.
		market.setPurchaseState("gem.big", 2);
		shadowOf(Looper.getMainLooper()).idle();
		String refund = air.context.statusEvents.get(air.context.statusEvents.size() - 1);
		assertTrue(refund, refund.startsWith("purchaseRefunded REFUNDED|gem.big|0|"));
	}

	@Test
	public void responseCodesGiveTheirFailureReasons() throws Exception {
		FREHost air = load();
		start(air, keys);
		// Indexed by answer code: codes 2 to 6 give reasons 0, 1, 3, 2 and 4, so code 4, for
		// example, gives "purchaseFailed 3:p4".
		int[] reasons = { -1, -1, 0, 1, 3, 2, 4 };
		for (int code = 2; code <= 6; code++) {
			market.setPurchaseAnswer("p" + code, code);
			assertEquals(Arrays.asList("purchaseFailed " + reasons[code] + ":p" + code), events(air, 3, "p" + code, null));
		}
	}

	@Test
	public void badlySignedPurchaseGivesNoEvent() throws Exception {
		FREHost air = load();
		// The extension starts with a key unrelated to the signing key, so verification fails and
		// nothing is reported.
		start(air, KeyPairGenerator.getInstance("RSA").generateKeyPair());
		market.setPurchaseAnswer("gem.big", 0);
		assertEquals(Arrays.asList(), events(air, 3, "gem.big", null));
	}

	@Test
	public void restoreSendsOwnedPurchases() throws Exception {
		FREHost air = load();
		start(air, keys);
		buyPaid(air, "gem.big", null);
		// Restore first reports transactionsRestored, then each owned purchase.
		List<String> events = events(air, 4);
		assertEquals("transactionsRestored ", events.get(0));
		assertTrue(events.get(1).startsWith("purchaseSucceeded PURCHASED|gem.big|1|"));
	}

	@Test
	public void confirmingNotificationGivesOrderSucceeded() throws Exception {
		FREHost air = load();
		start(air, keys);
		String notificationId = buyPaid(air, "gem.big", null)[6];
		assertEquals(Arrays.asList("orderSucceeded " + notificationId), events(air, 7, notificationId));
		// Confirming the same id a second time gives no event.
		assertEquals(Arrays.asList(), events(air, 7, notificationId));
	}

	@Test
	public void dialogShowsTitleAndMessageWithOkButton() throws Exception {
		FREHost air = load();
		events(air, 5, "Shop", "Thanks");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Shop", shadowOf(dialog).getTitle());
		assertEquals("Thanks", shadowOf(dialog).getMessage());
		// Back or an outside touch cannot close the dialog; only the OK button does.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void disposeUnbindsTheService() throws Exception {
		FREHost air = load();
		start(air, keys);
		events(air, 6);
		// Dispose unbinds the single service connection, and a purchase afterwards gives an
		// exception event.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		assertTrue(events(air, 3, "gem.big", null).get(0).startsWith("exception "));
	}

	@Test
	public void purchaseBeforeStartGivesException() throws Exception {
		// Without a start, the purchase fails with a NullPointerException, reported as an
		// exception event.
		assertTrue(events(load(), 3, "gem.big", null).get(0).startsWith("exception java.lang.NullPointerException"));
	}
}
