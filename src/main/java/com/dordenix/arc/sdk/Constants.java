package com.dordenix.arc.sdk;

import android.os.Environment;

import com.dordenix.arc.business.DeviceInfo;

public class Constants {

	/**
	 * Not final, so the static block below assigns it before any of the URL constants are built.
	 */
	private static String BASE_URL;
	
	static {
		// Static parts run in source order, so this runs before the later fields that read
		// BASE_URL. Because those fields are built only once, changing the SDK environment after
		// this class has loaded does not change any URL here.
		BASE_URL = ArcSDK.getSDKEnvironmentUrl();
	}
	
	/**
	 * Has two format slots, game id then device id. Every template that ends with it needs both
	 * arguments, in that order, when passed to String.format.
	 */
	private static final String COMMON_APPEND = "gameid=%s&deviceid=%s&platform=android&sdkvcode=2.2.2";
	/**
	 * Url 替换
	 */
	public static final String PW_URL_HOME_TO_REPLACE = BASE_URL;
	/**
	 * Unlike the templates below, this is a bare prefix with no query and no format slots.
	 */
	public static final String PW_URL_HOMES = BASE_URL + "/";

	/**
	 * 参数: 游戏id gameid, 设备id deviceid
	 */
	public static final String PW_URL_HOME_TO_OPEN = BASE_URL + "/?" + COMMON_APPEND;
	
	/**
	 * 正式服务器地址
	 */
	public static final String PRODUCT_URL = "http://mobile.gameportal.example";
	
	/**
	 * 开发服务器地址
	 */
	public static final String DEVELOP_URL = "http://mobile-edge.gameportal.example";
	
	public static final String PW_URL_HOME_GET_GAMEID  = BASE_URL + "?flag=returngameids&" +COMMON_APPEND;
	
	/**
	 * Has three slots: the check result comes first, then the game id and device id from
	 * COMMON_APPEND. For example, String.format(PW_URL_HOME_RETURN_CHECK_REAULT, "1", gameId,
	 * deviceId).
	 */
	public static final String PW_URL_HOME_RETURN_CHECK_REAULT = BASE_URL + "/?gamecheckresult=%s&" +COMMON_APPEND;
	
	public static final String PW_URL_GAMES = BASE_URL + "/game?" +COMMON_APPEND;
	
	public static final String PW_URL_FRIENDS = BASE_URL + "/friends?" +COMMON_APPEND;
	
	public static final String PW_URL_FORUM_NEW = BASE_URL + "/forum/vanilla?" +COMMON_APPEND;
	
	public static final String PW_URL_SUPPORT = BASE_URL + "/support/redirect?" +COMMON_APPEND;
	
	public static final String PW_URL_FORUM = BASE_URL + "/forum/redirect?" +COMMON_APPEND;
	
	/**
	 * Carries no COMMON_APPEND, so it has no format slots; PW_URL_MESSAGES below is the formatted
	 * form of the same path.
	 */
	public static final String PW_URL_MESSAGE = BASE_URL + "/message?";
	
	public static final String PW_URL_MESSAGES = BASE_URL + "/message?" +COMMON_APPEND;
	
	public static final String PW_URL_SETTING = BASE_URL + "/profile/setting?" +COMMON_APPEND;
	
	/**
	 * 加载私信、公告、主贴、回帖的数量
	 */
	public static final String PW_URL_NOTICE = BASE_URL + "/index/getnotice?" +COMMON_APPEND;
	/**
	 * 加载support邮箱
	 */
	public static final String PW_URL_SUPPORT_EMAIL = BASE_URL + "/index/getsupportemail?" +COMMON_APPEND;
	/**
	 * 用作页面跳转，比如点击message-setting-logout, setting的url
	 */
	public static final String PW_URL_SETTING_PREFIX = BASE_URL + "/profile/setting";
	/**
	 * Like PW_URL_SETTING_PREFIX, this is a bare path with no query, for comparing against URLs
	 * the page is about to load.
	 */
	public static final String PW_URL_LOGIN_PREFIX = BASE_URL + "/user/login";
	/**
	 * The Android SDK level is read once, at class load, and added after the formatted part; only
	 * the two COMMON_APPEND slots still need arguments.
	 */
	public static final String PW_URL_LOGIN = BASE_URL + "/user/login?"+COMMON_APPEND + "&androidos=" + DeviceInfo.getAndroidSdkVersion() ;
	public static final String PW_URL_CHECK_LOGIN_STATUS = BASE_URL + "/user/updateonlinestatus?" +COMMON_APPEND;
	public static final String PW_URL_LOGOUT = BASE_URL + "/user/logout?" +COMMON_APPEND;
	public static final String PW_URL_LOGIN_AS_GUEST = BASE_URL + "/user/playasguest?" +COMMON_APPEND;
	
	/**
	 * Builds exactly the same string as PW_URL_NOTICE.
	 */
	public static final String PW_URL_TOTAL_MESSAGE_NUM = BASE_URL + "/index/getnotice?" +COMMON_APPEND;
	/**
	 * 获取邀请朋友的字符串
	 */
	public static final String PW_URL_INVITE_SMS = BASE_URL + "/index/getinvitemsg?type=text&" +COMMON_APPEND;
	public static final String PW_URL_INVITE_EMAIL = BASE_URL + "/index/getinvitemsg?type=email&" +COMMON_APPEND;
	public static final String PW_URL_INVITE_FACEBOOK = BASE_URL + "/index/getinvitemsg?type=facebook&" +COMMON_APPEND;
	
	/**
	 * 特殊标示，返回当前的页面的title
	 */
	public static final String RESULT_HOME = "pwearc://pagetitle-Home"; 
	
	/**
	 * JS返回给Android的可以执行某一个action的路径前缀
	 */
	public static final String RESULT_TRANSFORM_PAGE = "pwearc://pagetitle-"; 
	
	/**
	 * JS打开游戏的标示，带有gameKey参数 
	 */
	public static final String RESULT_PLAY_GAMEKEY = "pwearc://playgamekey-";
	
	/**
	 * 标示一个URL的加载已经开始
	 */
	public static final String RESULT_PAGE_START = "pwearc://ajaxstart";
	
	/**
	 * 注册状态标示
	 */
	public static final String RESULT_REGISTERED_START = "pwearc://registerstatus-start";
	
	public static final String RESULT_REGISTERED_FINISH = "pwearc://registerstatus-finish";
	
	public static final String RESULT_REGISTERED_FAILED = "pwearc://registerstatus-failed";
	
	/**
	 * 检测返回的人数、公告、私信、主贴、回帖总数
	 */
	public static final String RESULT_UNREAD_NEW_GAME_NUM = "pwearc://unreadnewsgame-";
	/**
	 * Like the other prefixes ending in "-", the unread count follows the dash in the URL sent
	 * back by the page.
	 */
	public static final String RESULT_UNREAD_MESSAGE_NUM = "pwearc://unreadmessage-";
	
	/**
	 * Facebook登录、注册返回标示
	 */
	public static final String RESULT_FB_LOGIN = "pwearc://fbsdk-login";
	
	public static final String RESULT_FB_LOGOUT = "pwearc://fbsdk-logout";
	
	/**
	 * Ends with ":" so the user data can follow; RESULT_PEWUSER, RESULT_GUEST and
	 * RESULT_UPGRADE_ACCOUND use the same form.
	 */
	public static final String RESULT_FB_USER = "pwearc://loginstatus-facebook:";
	
	public static final String RESULT_PEWUSER = "pwearc://loginstatus-user:";
	
	public static final String RESULT_FB_START = "pwearc://fbconnectstatus-start";
	
	public static final String RESULT_FB_FINISH = "pwearc://fbconnectstatus-success";
	
	public static final String RESULT_FB_CANCEL = "pwearc://fbconnectstatus-cancel";
	
	public static final String RESULT_FB_FAILED = "pwearc://fbconnectstatus-failed";
	
	public static final String RESULT_GUEST = "pwearc://loginstatus-guest:";
	
	public static final String RESULT_UPGRADE_ACCOUND = "pwearc://loginstatus-upgradeAccount:";
	
	public static final String RESULT_LOGOUT = "pwearc://loginstatus-logout";
	
	public static final String RESULT_OPEN_URL = "pwearc://opensafari-";
	
	/**
	 * 获取本地头像返回标示
	 */
	public static final String RESULT_EDIT_THUMB_NAIL = "pwearc://editthumbnail-";

	/**
	 * 需要上传的图片的路径
	 */
	public static final String UPLOAD_CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/arc_moblie/upload";
	
	/**
	 * 未读数量的Action
	 */
	public static final String MESSAGE_NUM = "MESSAGE_NUM";
	
	/**
	 * 通知更新Message Center的未读数量
	 */
	public static final String UPDATE_MESSAGE_NUM_ACTION = "com.dordenix.messagenum";
	
	/**
	 * 通知Message Center的浮动视图显示
	 */
	public static final String FLOAT_VIEW_VISBILE_ACTION = "com.dordenix.visible";
	
	/**
	 * 通知Message Center的浮动视图隐藏
	 */
	public static final String FLOAT_VIEW_GONE_ACTION = "com.dordenix.gone";
	
	/**
	 * Contact字符串
	 */
	public static final String CONTACT = "contact";
	
}
