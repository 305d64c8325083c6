/*
 * Checks the Unity billing activities of two packages, the game activity's lifecycle messages and
 * the advertising id lookup, all under Robolectric. UnityPlayer.messages records every message
 * sent to Unity, and sent() drains it into "object method" names. A purchase must reach Unity as a
 * Recharge signature message followed by Recharge PurchaseFinished. ownedInStore leaves a bought,
 * unconsumed item in the store, and buy plays Unity's part by handing the buy page's result back
 * to the activity.
 */
package com.belvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.brimemex.game.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityActivitiesTest {

	private static final String SKU = "com.arcgames.mobile.elementalkingdoms.300.android";

	@Before
	public void clearMessages() {
		// messages is static, so it would carry over between tests without this.
		UnityPlayer.messages.clear();
	}

	/** A purchase that the store holds and the game has not consumed yet. */
	private static void ownedInStore(Activity activity) {
		// setPaid marks SKU as paid, so the flow run below ends with the item owned and not
		// consumed.
		IabHelper.setPaid(activity, SKU);
		IabHelper store = new IabHelper(activity, "key");
		store.launchPurchaseFlow(activity, SKU, 7, (result, purchase) -> { });
		store.handleActivityResult(7, Activity.RESULT_OK, new Intent());
		// Takes the buy page this flow started off the queue, so later lookups see only starts
		// made by the code under test.
		shadowOf(activity).getNextStartedActivity();
	}

	/** Unity's part: the buy page's result goes back to the activity that started it. */
	private static void buy(Activity activity, Runnable launch) {
		launch.run();
		// The buy page must have been started for a result; RESULT_OK with an empty Intent is
		// returned to it.
		Intent buyPage = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(buyPage, Activity.RESULT_OK, new Intent());
	}

	/** The messages sent since the last call, as "object method". */
	private static List<String> sent() {
		// Cuts each message at its second space, so "Recharge signature abc" becomes "Recharge
		// signature". A message with fewer than two spaces makes substring throw.
		List<String> names = UnityPlayer.messages.stream().map(m -> m.substring(0, m.indexOf(' ', m.indexOf(' ') + 1)))
				.collect(Collectors.toList());
		UnityPlayer.messages.clear();
		return names;
	}

	private static final List<String> PURCHASE = Arrays.asList("Recharge signature", "Recharge PurchaseFinished");

	@Test
	public void initSendsAndConsumesOwnedItems() {
		com.belvaren.dordenix.arc.MainActivity arc = Robolectric.buildActivity(com.belvaren.dordenix.arc.MainActivity.class).setup().get();
		com.belvaren.billingV3.MainActivity v3 = Robolectric.buildActivity(com.belvaren.billingV3.MainActivity.class).setup().get();
		// The item is owned before init, so init itself must find it, report it and consume it, in
		// both activities.
		for (Activity activity : new Activity[] { arc, v3 }) {
			ownedInStore(activity);
			// Drops whatever was sent while the store was set up.
			sent();
			if (activity == arc) {
				arc.V3Billing_Init("key");
			} else {
				v3.V3Billing_Init("key");
			}
			assertEquals(PURCHASE, sent());
		}
		arc.V3Billing_Consume("");
		v3.V3Billing_Consume("");
		// Nothing is left to send, which shows that init already consumed both items.
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void paidBuySendsPurchaseAndConsumesIt() {
		com.belvaren.dordenix.arc.MainActivity activity = Robolectric.buildActivity(com.belvaren.dordenix.arc.MainActivity.class).setup().get();
		activity.V3Billing_Init("key");
		IabHelper.setPaid(activity, SKU);
		sent();
		buy(activity, () -> activity.V3Billing_Buy(SKU));
		// The signature follows the "Recharge signature " prefix; the literal "null" would mean no
		// signature reached the message.
		String signature = UnityPlayer.messages.get(0).substring("Recharge signature ".length());
		assertTrue(UnityPlayer.messages.get(1).contains("\"productId\":\"" + SKU + "\""));
		assertNotEquals("null", signature);
		assertEquals(PURCHASE, sent());
		activity.V3Billing_Consume("");
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void paidBuyInBillingV3SendsPurchaseThenOwnedItemsAndConsumes() {
		com.belvaren.billingV3.MainActivity activity = Robolectric.buildActivity(com.belvaren.billingV3.MainActivity.class).setup().get();
		activity.V3Billing_Init("key");
		IabHelper.setPaid(activity, SKU);
		sent();
		buy(activity, () -> activity.V3Billing_Buy(SKU));
		// The billingV3 activity reports the purchase twice, once from the purchase flow and once
		// more from owned items, unlike the arc activity, which reports it once.
		assertEquals(Arrays.asList("Recharge signature", "Recharge PurchaseFinished", "Recharge signature",
				"Recharge PurchaseFinished"), sent());
		activity.V3Billing_Consume("");
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void unpaidBuySendsNothing() {
		com.belvaren.dordenix.arc.MainActivity activity = Robolectric.buildActivity(com.belvaren.dordenix.arc.MainActivity.class).setup().get();
		activity.V3Billing_Init("key");
		sent();
		buy(activity, () -> activity.V3Billing_Buy(SKU));
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void consumeSendsAndConsumesItemsOwnedSinceInit() {
		com.belvaren.dordenix.arc.MainActivity activity = Robolectric.buildActivity(com.belvaren.dordenix.arc.MainActivity.class).setup().get();
		activity.V3Billing_Init("key");
		// The item becomes owned after init, so only the consume call can find and report it.
		ownedInStore(activity);
		sent();
		activity.V3Billing_Consume("");
		assertEquals(PURCHASE, sent());
		activity.V3Billing_Consume("");
		assertEquals(Arrays.asList(), sent());
	}

	@Test
	public void destroyDisposesHelper() {
		com.belvaren.billingV3.MainActivity activity = Robolectric.buildActivity(com.belvaren.billingV3.MainActivity.class).setup().get();
		activity.V3Billing_Init("key");
		// Kept because V3Billing_Destroy clears the field, yet the disposed helper must still be
		// tried.
		IabHelper helper = activity.mHelper;
		activity.V3Billing_Destroy();
		assertNull(activity.mHelper);
		try {
			helper.queryInventoryAsync((result, inventory) -> { });
			fail("a disposed helper still works");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void gameOnFollowsResumeAndStop() {
		for (Class<? extends Activity> type : Arrays.asList(GameActivity.class, com.belvaren.dordenix.arc.MainActivity.class)) {
			// setup resumes the activity and then it is paused and stopped; exactly these two
			// messages, true then false, must result for each activity type.
			Robolectric.buildActivity(type).setup().pause().stop();
			assertEquals(Arrays.asList("ARC arcGameOn true", "ARC arcGameOn false"), UnityPlayer.messages);
			UnityPlayer.messages.clear();
		}
	}

	@Test
	public void advertisingIdOffMainThreadOnly() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			final int slot = i;
			// Each lookup runs on its own worker thread; both must give the same 36-character id.
			Thread worker = new Thread(() -> ids[slot] = com.sdk.advertisingID.MainActivity.getID(activity));
			worker.start();
			worker.join();
		}
		assertEquals(36, ids[0].length());
		assertEquals(ids[0], ids[1]);
		// On the main thread getID returns an empty string instead of an id.
		assertEquals("", com.sdk.advertisingID.MainActivity.getID(activity));
	}
}
