package com.dordenix.arc.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The ARC portal for a game: its pages are shown in a WebView over the game's activity, and they
 * answer through pwearc:// URLs (the RESULT_ constants), which reach the game as
 * OnArcMobileListener callbacks. The login is kept for the process only.
 */
public class ArcSDK {

	public interface OnArcMobileListener {
		void onStartRegister();

		void onLoginSuccess();

		void onLogoutSuccess();

		void onFinishRegister();

		void onFiledRequest();

		void onFailedRegister();

		void onFacebookConnectSuccess();

		void onFacebookConnectStart();

		void onFacebookConnectFailed();

		void onFacebookConnectCanceled();

		void onCloseArcInterface();
	}

	private static final String RESULT_PREFIX = "pwearc://";

	/**
	 * Static, so the environment applies to every instance; it is release unless setSDKEnvironment
	 * chose otherwise.
	 */
	private static PW_Environment sEnvironment = PW_Environment.PW_EnvironmentRelease;
	private static ArcSDK sInstance;

	private final Activity mActivity;
	private OnArcMobileListener mListener;
	private String mGameId;
	private boolean mLandScape;
	private boolean mKeyBackDisabled;
	private Dialog mArcView;

	private PW_UserType mUserType = PW_UserType.UnknowUser;
	private String mGameUid;
	private String mFacebookUid;
	private String mFacebookToken;

	private ArcSDK(Activity activity) {
		mActivity = activity;
	}

	public static void setSDKEnvironment(PW_Environment environment) {
		sEnvironment = environment;
	}

	/**
	 * The portal of the environment set; Constants reads it once, when it is first loaded.
	 */
	public static String getSDKEnvironmentUrl() {
		return sEnvironment == PW_Environment.PW_EnvironmentDebug ? Constants.DEVELOP_URL : Constants.PRODUCT_URL;
	}

	/**
	 * Makes the instance for the game's activity, or returns it when it was made for that one.
	 */
	public static ArcSDK getInstance(Activity activity) {
		// Another activity gets a fresh instance, so the previous instance's listener, game id,
		// options and login are left behind.
		if (sInstance == null || sInstance.mActivity != activity) {
			sInstance = new ArcSDK(activity);
		}
		return sInstance;
	}

	/**
	 * Null until getInstance(Activity) has been called.
	 */
	public static ArcSDK getInstance() {
		return sInstance;
	}

	public void setOnArcMobileListener(OnArcMobileListener listener) {
		mListener = listener;
	}

	public void setOrientationLandScape() {
		mLandScape = true;
	}

	public void setGameId(String gameId) {
		mGameId = gameId;
	}

	/**
	 * The back key no longer closes the ARC screen, the one shown now included.
	 */
	public void disableKeyBack() {
		mKeyBackDisabled = true;
		if (mArcView != null) {
			mArcView.setCancelable(false);
		}
	}

	/**
	 * Opens the login page, whether or not a user is logged in.
	 */
	public void loginByActivity() {
		showArcView(Constants.PW_URL_LOGIN);
	}

	public void openARCView() {
		showArcView(Constants.PW_URL_HOME_TO_OPEN);
	}

	public void logout() {
		mUserType = PW_UserType.UnknowUser;
		mGameUid = null;
		mFacebookUid = null;
		mFacebookToken = null;
		if (mListener != null) {
			mListener.onLogoutSuccess();
		}
	}

	public boolean isLogin() {
		return mGameUid != null;
	}

	public String getGameUid() {
		return mGameUid;
	}

	public String getFacebookToken() {
		return mFacebookToken;
	}

	public String getFacebookUid() {
		return mFacebookUid;
	}

	/**
	 * url is a Constants URL whose two %s take the game id and the device id.
	 */
	private void showArcView(String url) {
		// Only one ARC screen is kept; the old dialog's dismiss listener still reports
		// onCloseArcInterface for it.
		if (mArcView != null) {
			mArcView.dismiss();
		}
		if (mLandScape) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ArcWebViewClient());
		final Dialog arcView = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
		arcView.setContentView(webView);
		arcView.setCancelable(!mKeyBackDisabled);
		// dismiss() can deliver this callback after mArcView already points at a newer dialog, so
		// the field is cleared only while it still holds this one.
		arcView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mArcView == arcView) {
					mArcView = null;
				}
				if (mListener != null) {
					mListener.onCloseArcInterface();
				}
			}
		});
		mArcView = arcView;
		arcView.show();
		String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without setGameId the first %s becomes the text null, since String.format prints a null
		// argument that way.
		webView.loadUrl(String.format(url, mGameId, deviceId));
	}

	/**
	 * A login also closes the ARC screen, which fires onCloseArcInterface after onLoginSuccess.
	 */
	private void login(PW_UserType userType, String gameUid) {
		mUserType = userType;
		mGameUid = gameUid;
		if (mListener != null) {
			mListener.onLoginSuccess();
		}
		if (mArcView != null) {
			mArcView.dismiss();
		}
	}

	/**
	 * Handles one pwearc:// answer of the portal's pages.
	 */
	private void onResult(String url) {
		// A login answer carries the user id after its prefix; an empty suffix still counts as
		// logged in, because isLogin tests only for null.
		if (url.startsWith(Constants.RESULT_PEWUSER)) {
			login(PW_UserType.PWE_User, url.substring(Constants.RESULT_PEWUSER.length()));
		} else if (url.startsWith(Constants.RESULT_GUEST)) {
			login(PW_UserType.Guest, url.substring(Constants.RESULT_GUEST.length()));
		} else if (url.startsWith(Constants.RESULT_FB_USER)) {
			// <gameUid>;<facebookUid>;<facebookToken>
			String[] facebook = url.substring(Constants.RESULT_FB_USER.length()).split(";");
			// The Facebook fields are stored before login runs, so onLoginSuccess already sees
			// them; for the suffix a;b;c the game uid is a, the Facebook uid b and the token c.
			mFacebookUid = facebook[1];
			mFacebookToken = facebook[2];
			login(PW_UserType.FACEBOOK_User, facebook[0]);
		} else if (url.equals(Constants.RESULT_LOGOUT)) {
			logout();
		} else if (mListener == null) {
			return;
		} else if (url.equals(Constants.RESULT_REGISTERED_START)) {
			mListener.onStartRegister();
		} else if (url.equals(Constants.RESULT_REGISTERED_FINISH)) {
			mListener.onFinishRegister();
		} else if (url.equals(Constants.RESULT_REGISTERED_FAILED)) {
			mListener.onFailedRegister();
		} else if (url.equals(Constants.RESULT_FB_START)) {
			mListener.onFacebookConnectStart();
		} else if (url.equals(Constants.RESULT_FB_FINISH)) {
			mListener.onFacebookConnectSuccess();
		} else if (url.equals(Constants.RESULT_FB_CANCEL)) {
			mListener.onFacebookConnectCanceled();
		} else if (url.equals(Constants.RESULT_FB_FAILED)) {
			mListener.onFacebookConnectFailed();
		}
	}

	private class ArcWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(RESULT_PREFIX)) {
				onResult(url);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (mListener != null) {
				mListener.onFiledRequest();
			}
		}
	}

}
