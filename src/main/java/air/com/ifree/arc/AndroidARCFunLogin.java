/*
 * Logs the user in to ARC when ActionScript calls ARC_login. If the shared SDK from
 * AndroidARCFunInit already reports a login, success is dispatched at once with the game uid.
 * Either way, the code then registers a listener and calls loginByActivity. Later results arrive
 * on this context as loginARC_success or facebooktoken status events.
 */
package air.com.ifree.arc;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dordenix.arc.sdk.ArcSDK;

public class AndroidARCFunLogin implements FREFunction {

	/**
	 * Read by the listener callbacks, which fire after call has returned.
	 */
	private FREContext context;
	private Activity myAppActivity;



	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		this.context = context;
		myAppActivity = context.getActivity();
		// 已登录时直接通知登录成功
		if (AndroidARCFunInit.arc.isLogin()) {
			context.dispatchStatusEventAsync("loginARC_success",
					AndroidARCFunInit.arc.getGameUid());
			Log.e("arc_dev", "已经登陆过" + AndroidARCFunInit.arc.getGameUid());
		}

		// 设置ArcSDK回调接口
		AndroidARCFunInit.arc.setOnArcMobileListener(new ArcSDK.OnArcMobileListener() {
			@Override
			public void onStartRegister() {
			}

			@Override
			public void onLoginSuccess() {
				Log.e("arc_dev", "onLoginSuccess_init"
						+ AndroidARCFunInit.arc.getGameUid());
				if (AndroidARCFunLogin.this.context != null) {
					AndroidARCFunLogin.this.context.dispatchStatusEventAsync("loginARC_success",
							AndroidARCFunInit.arc.getGameUid());
					Log.e("arc_dev", "登陆成功Uid"
							+ AndroidARCFunInit.arc.getGameUid());
				} else {
					Log.e("arc_dev222", "context== null");
				}

			}

			@Override
			public void onLogoutSuccess() {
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
				// The payload is token;uid, for example token t1 and uid 42 give t1;42.
				AndroidARCFunLogin.this.context.dispatchStatusEventAsync(
						"facebooktoken",
						AndroidARCFunInit.arc.getFacebookToken() + ";"
								+ AndroidARCFunInit.arc.getFacebookUid());
				Log.e("arc_dev", "facebook登陆成功"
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
		Log.e("arc_dev", "login_2");
		// Called only after the listener is set, so the result of this login goes to the handlers
		// above.
		AndroidARCFunInit.arc.loginByActivity();
		Log.e("arc_dev", "login_end");
		return null;
	}

}
