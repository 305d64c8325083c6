/*
 * Sets up the ARC SDK for the AIR extension and starts a login. The first argument selects the SDK
 * environment. The SDK instance is created into the public static field arc, which the other ARC
 * functions use. The code then configures the instance, calls loginByActivity and registers a
 * listener that forwards login and Facebook results as status events. This call must come before
 * ARC_login, ARC_View and ARC_logout, because they dereference arc directly.
 */
package air.com.ifree.arc;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.PW_Environment;

public class AndroidARCFunInit implements FREFunction {

	/**
	 * Shared by the login, view and logout functions in this package; it stays null until call
	 * runs here.
	 */
	public static ArcSDK arc;
	private FREContext context;
	private Activity myAppActivity;
	/**
	 * 0 selects the release environment and 1 selects debug; any other value skips both branches
	 * and leaves the environment unchanged.
	 */
	private int ArcIsDebug;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		this.context = context;
		myAppActivity = context.getActivity();

		// If args is empty or the first argument cannot be read as an int, the exception is only
		// logged. ArcIsDebug then keeps its prior value, which is 0 on a first call, so the
		// release environment is chosen.
		try {
			ArcIsDebug = args[0].getAsInt();
			Log.e("arc_dev", "Arc------isDebug:" + ArcIsDebug);
		} catch (Exception e) {
			Log.e("arc_dev", "传参错误");
		}
		Log.e("arc_dev", "init_0");
		// 根据传入参数设置SDK环境：0为Release，1为Debug
		if(ArcIsDebug==0){
			ArcSDK.setSDKEnvironment(PW_Environment.PW_EnvironmentRelease);
		}
		else if(ArcIsDebug==1){
			ArcSDK.setSDKEnvironment(PW_Environment.PW_EnvironmentDebug);
		}
		
		
		// 获取或创建ArcSDK对象
		arc = ArcSDK.getInstance(myAppActivity);

		// 设置为横屏
		arc.setOrientationLandScape();

		// 绑定gameid
		arc.setGameId("YOUR_ARC_GAME_ID");

		arc.loginByActivity();
		
		// 禁止程序内的返回键
		arc.disableKeyBack();

		// 设置ArcSDK回调接口
		arc.setOnArcMobileListener(new ArcSDK.OnArcMobileListener() {
			@Override
			public void onStartRegister() {
			}

			@Override
			public void onLoginSuccess() {
				Log.e("arc_dev", "onLoginSuccess_init"
						+ AndroidARCFunInit.arc.getGameUid());

				// Uses the same event name and uid payload as ARC_login, so ActionScript handles a
				// login started from either function the same way.
				AndroidARCFunInit.this.context.dispatchStatusEventAsync("loginARC_success",
						AndroidARCFunInit.arc.getGameUid());

				Log.e("arc_dev", "登陆成功Uid"
						+ AndroidARCFunInit.arc.getGameUid());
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
				AndroidARCFunInit.this.context.dispatchStatusEventAsync(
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

		Log.e("arc_dev", "init_end");
		return null;
	}

}
