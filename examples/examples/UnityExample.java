/*
 * Runs the Unity games' activities under Robolectric and calls their billing and advertising-id
 * methods as the player would. Each buy is followed by buyPageResult, which answers the activity's
 * started-for-result buy page with RESULT_OK and an empty Intent. The activities' lifecycles are
 * also driven through pause, resume and stop. The advertising id is read once from a worker thread
 * and once from the main thread.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brimemex.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Unity activities, run and called as Unity's player does; the billing stand-in answers
 * unpaid. Each UnitySendMessage is printed by the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	private static final String SKU_60 = "com.arcgames.mobile.elementalkingdoms.60.android";
	private static final String SKU_300 = "com.arcgames.mobile.elementalkingdoms.300.android";

	/** The player's part: the buy page's result goes back to the activity. */
	private static void buyPageResult(Activity activity) {
		// The intent of the next activity started for a result; its ITEM_ID extra names the
		// product being bought.
		Intent buyPage = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("buy page for " + buyPage.getStringExtra("ITEM_ID") + " closed");
		shadowOf(activity).receiveResult(buyPage, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void run() throws Exception {
		ActivityController<com.belvaren.dordenix.arc.MainActivity> arc =
				Robolectric.buildActivity(com.belvaren.dordenix.arc.MainActivity.class).setup();
		com.belvaren.dordenix.arc.MainActivity game = arc.get();
		game.V3Billing_Init("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
		game.V3Billing_Buy(SKU_60);
		buyPageResult(game);
		game.V3Billing_Buy(SKU_300);
		buyPageResult(game);
		game.V3Billing_Consume("");
		game.V3Billing_Destroy();
		arc.pause().resume().stop();

		// A one-slot array lets the lambda hand back its result; join makes the worker's write
		// visible before it is read.
		String[] id = new String[1];
		Thread worker = new Thread(() -> id[0] = com.sdk.advertisingID.MainActivity.getID(game));
		worker.start();
		worker.join();
		System.out.println("advertising ID off the main thread: " + id[0]);
		System.out.println("advertising ID on the main thread: \"" + com.sdk.advertisingID.MainActivity.getID(game) + "\"");

		com.belvaren.billingV3.MainActivity v3 = Robolectric.buildActivity(com.belvaren.billingV3.MainActivity.class).setup().get();
		v3.V3Billing_Init("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
		v3.V3Billing_Buy(SKU_60);
		buyPageResult(v3);
		v3.V3Billing_Consume("");
		v3.V3Billing_Destroy();

		Robolectric.buildActivity(GameActivity.class).setup().pause().stop();
	}
}
