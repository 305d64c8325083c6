/*
 * Connects the game engine to in-app billing on top of UnityActivity, and reports foreground state
 * to the ARC object on resume and stop. V3Billing_Init creates the helper, binds the billing
 * service, fills the product list and starts asynchronous setup; once setup succeeds, an inventory
 * query consumes every owned listed product. A purchase is reported to the Recharge object and
 * consumed directly. A Consume request re-runs the inventory pass. Buy and Consume depend on Init
 * having assigned mHelper, and onDestroy disposes and clears it.
 */
package com.belvaren.dordenix.arc;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.dordenix.arc.UnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * Suppresses lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi")
public class MainActivity extends UnityActivity {
	
	/**
	 * Null until v3_init; the inventory listener walks it in order.
	 */
	public ArrayList<String> skuLists;

	public String signature;

	/**
	 * Assigned when the connection made in v3_init connects, and reset to null on disconnect.
	 */
	public IInAppBillingService mService;// google服务

	public IabHelper mHelper;// v3 帮助类
	boolean mIsinconsume = false;
	/**
	 * Only the setup listener sets this, and only on success; nothing here sets it back to false.
	 */
	public boolean iap_is_ok = false;
	/**
	 * Request code for launchPurchaseFlow, so the purchase result returns through
	 * onActivityResult.
	 */
	public final int rc_request = 10001;

	/**
	 * Static, so the last key passed to Init is shared by every instance; v3_init's parameter
	 * shadows it and uses the argument directly.
	 */
	public static  String base64EncodedPublicKey ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	// 跟UNITY通信点 需要这样写才能调用到 才能跟unity挂上 当然这里不适合挂
	public void V3Billing_Init(String publicKey) {
		v3_init(publicKey);
		// Stored after setup has been started, which has no effect on the helper because it
		// already received the argument.
		base64EncodedPublicKey = publicKey;
	}

	public void V3Billing_Buy(String itemid) {
		// Throws NullPointerException unless Init has run first.
		mHelper.launchPurchaseFlow(this, itemid, rc_request,
				mPurchaseFinishedListener);
	}

	public void V3Billing_Consume(String args) {
		Log.e("devlogV3---", "V3Billing_Consume_starting-----");
		// Throws here rather than at the query if Init has not run. The argument is ignored.
		Log.e("devlogV3---", mHelper.toString());
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	public void V3Billing_Destroy() {
		// Runs the full lifecycle cleanup, including super.onDestroy(), and leaves mHelper null
		// until the next Init.
		onDestroy();
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.e("devlog", "检查billing完成");
			// On failure nothing reaches the engine or gets consumed; the inventory may be null
			// here.
			if (result.isFailure()) {
				Log.e("devlog", "v3---检查billing失败result:" + result + ";;inventory："
						+ inventory + "return==============");
				return;
			} else {
				Log.e("devlog", "检查成功result:" + result + ";;inventory：" + inventory);
			}
			// Unowned products return null and are skipped. If the first and last entries are
			// owned, Recharge gets two signature/PurchaseFinished pairs in list order, and both
			// consumptions start at once.
			for (int i = 0; i < skuLists.size(); i++) {
				Log.e("devlog---id", skuLists.get(i));
				Purchase premiumPurchase = inventory.getPurchase(skuLists.get(i));
				Log.e("devlog", "z");
				// verifyDeveloperPayload accepts every purchase, so only ownership decides.
				if ((premiumPurchase != null)
				&& verifyDeveloperPayload(premiumPurchase)) {
					Log.e("devlog", "We have premium. Consuming it."
							+ premiumPurchase);
					// Overwritten per match, so it ends holding the last owned product's
					// signature.
					signature = premiumPurchase.getSignature();
					UnityPlayer.UnitySendMessage("Recharge", "signature",
							signature);
					Log.e("devlog", "signature" + signature);
					UnityPlayer.UnitySendMessage("Recharge",
							"PurchaseFinished", premiumPurchase
							.toString());
					mHelper.consumeAsync(inventory.getPurchase(
							skuLists.get(i)),
							mConsumeFinishedListener);
				}
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Failure or cancellation is only logged, and purchase may be null.
			if (result.isFailure()) {
				Log.e("devlog", "v3---失败Error purchasing:result" + result
						+ "purchase" + purchase);
				return;
			} else {
				Log.e("devlog", "v3---购买回调成功.result：" + result + "purchase:"
						+ purchase.getDeveloperPayload());
				// The signature goes out before PurchaseFinished, and both go before consumption
				// starts.
				UnityPlayer.UnitySendMessage("Recharge", "signature",
						purchase.getSignature());
				UnityPlayer.UnitySendMessage("Recharge", "PurchaseFinished",
						purchase.toString());
				Log.e("devlog", "v3---购买成功信息result===" + result + "购买信息==="
						+ purchase.toString());
				// Consumes this purchase directly, without re-querying the inventory.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				Log.e("devlog", "v3---消费消费purchase===" + purchase);
			}
		}
	};
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Only logs; the engine hears nothing about whether consumption worked.
			if (result.isSuccess()) {
				Log.e("devloginit", "v3---消费成功.purchase:" + purchase + "result"
						+ result);
			}
			if (result.isFailure()) {
				Log.e("devloginit", "v3---消费失败.purchase:" + purchase + "result"
						+ result);
			}
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		Log.e("devlog", "getDeveloperPayloadpayload" + payload);
		// The payload is used only for logging.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		Log.d("devlog", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		// not handled, so handle it ourselves (here's where you'd
		// perform any handling of activity results not related to in-app
		// billing...
		if (mHelper != null) {
			// Unclaimed results go to super. While mHelper is null, results are dropped without
			// reaching super.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("devlog", "onActivityResult handled by IABUtil.");
			}
		}

	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
		}
		// Clearing the field makes a late setup callback return early.
		mHelper = null;
	}

	// 加载Import列表 初始化mHelper
	private void v3_init(String base64EncodedPublicKey) {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);
		ServiceConnection mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}
		};
		// setPackage makes the service intent explicit, which newer Android versions require for
		// bindService.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);
		// Filled before startSetup so the first inventory query can iterate it.
		skuLists = new ArrayList<String>();
		skuLists.add("com.arcgames.mobile.elementalkingdoms.60.android");
		skuLists.add("com.arcgames.mobile.elementalkingdoms.300.android");
		skuLists.add("com.arcgames.mobile.elementalkingdoms.800.android");
		skuLists.add("com.arcgames.mobile.elementalkingdoms.1800.android");
		skuLists.add("com.arcgames.mobile.elementalkingdoms.4800.android");
		skuLists.add("com.arcgames.mobile.elementalkingdoms.11000.android");

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Guards against onDestroy having run while setup was still pending.
				if (mHelper == null)
					return;
				Log.e("devlog", "初始化完成");
				// init failed
				if (!result.isSuccess()) {
				Log.e("devlog", "v3 初始化失败  --- 问题是" + result);
				return;
			} else {
				// init success, do the query inventory to check ownings
				iap_is_ok = true;
				Log.e("devlog", "googlebilling---v3初始化成功" + iap_is_ok);
				// Clears anything still owned from earlier sessions.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
			}
		});
	}
	
		@Override
		protected void onResume() {
			super.onResume();
			// Sent on every resume, so "true" can repeat when the activity resumes after a pause
			// without a stop.
			UnityPlayer.UnitySendMessage("ARC", "arcGameOn", "true");  
			System.out.println("ARC arcGameOn  true");
			
		}
	
		@Override
		protected void onStop() {		
			super.onStop();
			// "false" goes out on stop rather than on pause, so a visible but paused activity
			// still counts as on.
			UnityPlayer.UnitySendMessage("ARC", "arcGameOn", "false");      
			System.out.println("ARC arcGameOn  false");
			
		}
		

}
