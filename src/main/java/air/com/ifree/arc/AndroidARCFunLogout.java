/*
 * Logs the user out of ARC when ActionScript calls ARC_logout. It first registers a listener on
 * the shared SDK from AndroidARCFunInit, which must already exist, and then calls logout.
 * Completion is reported as an onLogoutSuccess status event. Login and Facebook callbacks raised
 * later also reach ActionScript through this context.
 */
package air.com.ifree.arc;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dordenix.arc.sdk.ArcSDK;

public class AndroidARCFunLogout implements FREFunction {

	/**
	 * Kept for the callbacks, which fire after call returns.
	 */
	private FREContext context;
	private Activity myAppActivity;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		this.context = context;
		myAppActivity = context.getActivity();
		AndroidARCFunInit.arc.setOnArcMobileListener(new ArcSDK.OnArcMobileListener() {
			@Override
			public void onStartRegister() {
			}

			@Override
			public void onLoginSuccess() {
				Log.e("arc_dev", "onLoginSuccess_init"
						+ AndroidARCFunInit.arc.getGameUid());

				AndroidARCFunLogout.this.context.dispatchStatusEventAsync("loginARC_success",
						AndroidARCFunInit.arc.getGameUid());

				Log.e("arc_dev", "登陆成功Uid"
						+ AndroidARCFunInit.arc.getGameUid());
			}

			@Override
			public void onLogoutSuccess() {
				// The level is the fixed string 1; it only signals completion and carries no user
				// data.
				AndroidARCFunLogout.this.context.dispatchStatusEventAsync("onLogoutSuccess", "1");
			}

			@Override
			public void onFinishRegister() {
				if (BuildConfig.DEBUG) {
					Log.e("ArcSDK", "onFinishRegister");
				}
			}

			@Override
			public void onFiledRequest() {
				if (BuildConfig.DEBUG) {
					Log.e("ArcSDK", "onFiledRequest");
				}
			}

			@Override
			public void onFailedRegister() {
				if (BuildConfig.DEBUG) {
					Log.e("ArcSDK", "onFailedRegister");
				}
			}

			@Override
			public void onFacebookConnectSuccess() {
				if (BuildConfig.DEBUG) {
					Log.e("arc_dev", "onFacebookConnectSuccess");
				}
				// Sends the same token;uid payload as the other ARC functions, for example t1;42.
				AndroidARCFunLogout.this.context.dispatchStatusEventAsync(
						"facebooktoken",
						AndroidARCFunInit.arc.getFacebookToken() + ";"
								+ AndroidARCFunInit.arc.getFacebookUid());
			}

			@Override
			public void onFacebookConnectStart() {
				if (BuildConfig.DEBUG) {
					Log.e("ArcSDK", "onFacebookConnectStart");
				}
			}

			@Override
			public void onFacebookConnectFailed() {
				if (BuildConfig.DEBUG) {
					Log.e("ArcSDK", "onFacebookConnectFailed");
				}
			}

			@Override
			public void onFacebookConnectCanceled() {
				if (BuildConfig.DEBUG) {
					Log.e("ArcSDK", "onFacebookConnectCanceled");
				}
			}

			@Override
			public void onCloseArcInterface() {
				if (BuildConfig.DEBUG) {
					Log.e("ArcSDK", "onCloseArcInterface");
				}
			}
		});

		// Logout runs only after the listener is installed, so its success callback reaches
		// onLogoutSuccess above.
		AndroidARCFunInit.arc.logout();
		Log.e("arc_dev", "logout_end");
		return null;
	}

}
