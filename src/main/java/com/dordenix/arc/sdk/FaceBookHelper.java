/*
 * Links the host Activity to the Facebook SDK session for login, logout, photo and status posts,
 * and friend invites. The Activity must forward onCreate, onResume, onPause, onStop, onDestroy,
 * onSaveInstanceState and onActivityResult. onCreate must come first, because it builds the
 * UiLifecycleHelper the others use. A share or invite request is stored in mPendingAction together
 * with its payload. If the user is not logged in, the login flow starts, and when the session
 * later reports it is open, onSessionStateChange resumes the stored action. Each open session's
 * token is written into RuntimeData's UserInfo and passed to the WebViewManager.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.util.ResourceUtil;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.dordenix.arc.net.HttpManager;

import java.util.Arrays;
import java.util.List;

public class FaceBookHelper {

	private Activity mActivity;
	
	private static final String TAG = "FaceBookHelper";
	
	private static final String PERMISSION = "publish_actions";
	
	private UiLifecycleHelper mUiHelper;
	
	private WebViewManager mWebViewManager;
	
	/**
	 * Records the work to resume once login or a publish-permission request finishes. It is reset
	 * to NONE right before that work runs, so one session callback cannot start it twice.
	 */
	private PendingAction mPendingAction = PendingAction.NONE;
	
	/**
	 * Starts false and is never set in this class. As long as it stays false, postStatusUpdate
	 * always uses the Graph status request rather than the native share dialog.
	 */
	private boolean canPresentShareDialog;
	
	private GraphUser mGraphUser;
	
	private List<GraphUser> mGraphtags;
	
	private GraphPlace mGraphPlace;
	
	private String mShareContent;
	
	private Bitmap mShareBitmap;
	
	private String mInviteMessage;
	
	private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE_FRIENDS
    }
	
	/**
	 * One callback object is shared by the lifecycle helper, restored sessions, open requests and
	 * onStop. Keeping one instance lets removeCallback find the same object that was registered.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

	public FaceBookHelper(Activity activity) {
		mActivity = activity;
	}

	public void setWebViewManager(WebViewManager manager) {
		mWebViewManager = manager;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		initFBSession(savedInstanceState);
    }
	
	/**
	 * Sessions that are already open or closed when the Activity returns are passed through
	 * onSessionStateChange again. This stores the token again, resumes any pending action and
	 * updates the web view.
	 */
	public void onResume() {
		mUiHelper.onResume();
        AppEventsLogger.activateApp(mActivity);
		Session session = Session.getActiveSession();
        if (session != null &&
               (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }
	}
	
    public void onPause() {
        mUiHelper.onPause();
    }
    
    public void onStop() {
    	Session.getActiveSession().removeCallback(callback);
    }
    
    public void onDestroy() {
        mUiHelper.onDestroy();
    }
    
    /**
     * Saves the session into the bundle; initFBSession restores it from there when the Activity is
     * recreated.
     */
    public void onSaveInstanceState(Bundle savedState) {
        Session session = Session.getActiveSession();
        Session.saveSession(session, savedState);
        mUiHelper.onSaveInstanceState(savedState);
    }
	
	/**
	 * The result is forwarded first, so that a login or permission dialog that just returned can
	 * update the active session. Only after that is the session's open state checked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mUiHelper.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
		Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
			//获取uid
			final Session currentSession = session;
            // Asks the Graph API for the user's own profile. The user's Facebook id and token are
            // stored in RuntimeData's UserInfo, but only if this session is still the active one
            // when the reply arrives, so a reply for a replaced session is dropped.
            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
              @Override
              public void onCompleted(GraphUser user, Response response) {
            	if (currentSession == Session.getActiveSession()) {
          			if (user != null) {
          				//facebook的id
          				UserInfo userInfo = RuntimeData.getInstance().getUserInfo();
          				String user_ID = user.getId();
          				userInfo.setFacebookUid(user_ID);
          				userInfo.setFbToken(currentSession.getAccessToken());
          				RuntimeData.getInstance().setUserInfo(mActivity, userInfo);
          			}
          		}
              }
            });
            Request.executeBatchAsync(request);
        }
	}
	
	/**
	 * Registers the shared callback through UiLifecycleHelper, then makes sure an active session
	 * exists. It reuses the current one, else one restored from savedInstanceState, else a new
	 * one. A session whose cached token was loaded is opened for read with no UI, so a returning
	 * user is logged in without a prompt.
	 */
	public void initFBSession(Bundle savedInstanceState) {
		mUiHelper = new UiLifecycleHelper(mActivity, callback);
		mUiHelper.onCreate(savedInstanceState);
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
                session = Session.restoreSession(mActivity, null, callback, savedInstanceState);
            }
			if (session == null) {
                session = new Session(mActivity);
            }
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setPermissions(Arrays.asList("basic_info", "email", "read_friendlists"))
						.setCallback(callback));
			}
		}
	}
	
	/**
	 * Any opened state sends the token to RuntimeData, making a new UserInfo if none exists yet.
	 * It also covers the token-updated state that follows a granted publish permission. Pending
	 * posts go back through performPublish with allowNoSession false; a pending invite opens its
	 * dialog directly.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
        	UserInfo userInfo = RuntimeData.getInstance().getUserInfo();
        	if (userInfo == null) {
        		userInfo = new UserInfo();
        	}
			userInfo.setFbToken(session.getAccessToken());
        	RuntimeData.getInstance().setUserInfo(mActivity, userInfo);
            if (mPendingAction == PendingAction.POST_PHOTO || mPendingAction == PendingAction.POST_STATUS_UPDATE) {
            	performPublish(mPendingAction, false);
            }
            else if (mPendingAction == PendingAction.INVITE_FRIENDS) {
            	openInviteDialog(mInviteMessage);
            }
            
            if (mWebViewManager != null) {
            	mWebViewManager.updateForFB(session);
            }
        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
            Log.e(TAG, "callback, state:" + state +", exception is " + (exception == null ? "null" : exception.getMessage()));
        }
    }
	
	/**
	 * Clears the pending action before running it. postPhoto and postStatusUpdate set it again
	 * themselves if publish permission is still missing, which keeps the action waiting for the
	 * next session callback.
	 */
	private void handlePendingAction() {
        PendingAction previouslyPendingAction = mPendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        mPendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
			default:
				break;
        }
    }
	
	/**
	 * Runs the action now if publish permission exists. If the session is open but lacks
	 * publish_actions, it asks for the permission and returns; the resulting session callback
	 * calls this again. With allowNoSession false, a missing or unopened session does nothing, and
	 * the pending action set by the caller is left waiting for login.
	 */
	private void performPublish(PendingAction action, boolean allowNoSession) {
        Session session = Session.getActiveSession();
        if (session != null) {
            mPendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else if (session.isOpened()) {
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, PERMISSION));
                return;
            }
        }
        if (allowNoSession) {
            mPendingAction = action;
            handlePendingAction();
        }
    }
	
	private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Only the active session's granted permissions are checked. A null session counts as
        // having no permission.
        return session != null && session.getPermissions().contains(PERMISSION);
    }
	
	private void postPhoto() {
        if (hasPublishPermission()) {
            // Uploads mShareBitmap, which shareToFacebook(Bitmap) stores before calling here. The
            // result dialog's title and message come from resource strings.
            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), mShareBitmap,
                        new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    showPublishResult(ResourceUtil.getResString("photo_post"), response.getGraphObject(), response.getError());
                }
            });
            request.executeAsync();
        } else {
            mPendingAction = PendingAction.POST_PHOTO;
        }
    }
	
	private void postStatusUpdate() {
        if (canPresentShareDialog) {
            FacebookDialog shareDialog = createShareDialogBuilder().build();
            mUiHelper.trackPendingDialogCall(shareDialog.present());
        } else if (hasPublishPermission()) {
            Request request = Request.newStatusUpdateRequest(
            			Session.getActiveSession(), mShareContent, mGraphPlace, mGraphtags, 
            			new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    showPublishResult(mShareContent, response.getGraphObject(), response.getError());
                }
            });
            request.executeAsync();
        } else {
            mPendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }
	
	private FacebookDialog.ShareDialogBuilder createShareDialogBuilder() {
        return new FacebookDialog.ShareDialogBuilder(mActivity)
                .setName("Hello Facebook")
                .setDescription("The 'Hello Facebook' sample application showcases simple Facebook integration")
                .setLink("http://developers.facebook.com/android");
    }
	
	private interface GraphObjectWithId extends GraphObject {
        String getId();
    }
	
	/**
	 * With no error, the dialog shows the resource success strings; otherwise it shows the
	 * Facebook error text. The message argument is not shown.
	 */
	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;
        if (error == null) {
            title = ResourceUtil.getResString("success");
            alertMessage = ResourceUtil.getResString("successfully_posted_post");
        } else {
            title = ResourceUtil.getResString("error");
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton("OK", null)
                .show();
    }
	
	/**
	 * An open or closed session cannot be opened again, so openActiveSession is used to build and
	 * open a new one with the login UI allowed. A newly created session is instead opened directly
	 * for read with the same three read permissions used in initFBSession.
	 */
	public void onClickFBLogin() {
		 Session session = Session.getActiveSession();
	        if (session == null) {
	            session = new Session.Builder(mActivity).build();
	            Session.setActiveSession(session);
	        }
	        if (session.isOpened() || session.isClosed()) {
	            Session.openActiveSession(mActivity, true, callback);
	        } else {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setPermissions(Arrays.asList("basic_info", "email", "read_friendlists"))
						.setCallback(callback));
			}
	}
	
	public void facebookLogout() {
        Session session = Session.getActiveSession();
        // Closing also clears the cached token, so initFBSession will not find a
        // CREATED_TOKEN_LOADED session on the next start.
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }
	
	public void shareToFacebook(Bitmap pic) {
		// A null bitmap is ignored. Otherwise the photo and the POST_PHOTO action are stored
		// before the login check, so a login started here ends in the upload through
		// onSessionStateChange.
		if (pic != null) {
			mShareBitmap = pic;
			mPendingAction = PendingAction.POST_PHOTO;
	        if (isFBLoggedIn()) {
	            performPublish(PendingAction.POST_PHOTO, false);
	        } else {
	        	onClickFBLogin();
	        }
		}
	}

	public void shareToFacebook(String content) {
		// Empty or null text is ignored. As with the photo overload, the action is stored first so
		// a login can resume it.
		if (!TextUtils.isEmpty(content)) {
			mShareContent = content;
			mPendingAction = PendingAction.POST_STATUS_UPDATE;
	        if (isFBLoggedIn()) {
	            performPublish(PendingAction.POST_STATUS_UPDATE, false);
	        } else {
	        	onClickFBLogin();
	        }
		}
	}
	
	public void inviteFromFacebook() {
		final HttpManager httpManager = new HttpManager(mActivity);
		// Fetches the invite text from the server. An empty reply falls back to RuntimeData's
		// default message. If a last user is known, that user's name and the application name fill
		// the default's two format slots. A request error only shows the server_error toast.
		httpManager.getInviteEmailContent(new com.android.volley.Response.Listener() {

			@Override
			public void onResponse(Object response) {
				String json = response.toString();
				if (!TextUtils.isEmpty(json)) {
					inviteFromFacebook(httpManager.getMessageContent(json));
				} else {
					String content = RuntimeData.DEFAULT_INVITE_MESSAGE_NO_ACCOUNT;
					if (RuntimeData.getInstance().getLastUser(mActivity) != null) {
						content = String.format(RuntimeData.DEFAULT_INVITE_MESSAGE, 
								RuntimeData.getInstance().getLastUser(mActivity).getName(), 
								ArcSDK.getApplicationName(mActivity));
					}
					inviteFromFacebook(content);
				}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mActivity, mActivity.getResources().getString(ArcSDK.getInstance().getResId("server_error", "string")), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public void inviteFromFacebook(String content) {
		mInviteMessage = content;
		// Stored before the login check, so that if login is needed, onSessionStateChange reopens
		// this dialog with mInviteMessage.
		mPendingAction = PendingAction.INVITE_FRIENDS;
		if (isFBLoggedIn()) {
			openInviteDialog(content);
		} else {
			onClickFBLogin();
		}
	}
	
	private void openInviteDialog(String content) {
        // Cleared before the dialog opens, so a later session callback does not open a second
        // invite dialog.
        mPendingAction = PendingAction.NONE;
        Bundle params = new Bundle();
        params.putString("message", content);
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mActivity, Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        mPendingAction = PendingAction.NONE;
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(mActivity.getApplicationContext(), 
                                    "Request cancelled", 
                                    Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity.getApplicationContext(), 
                                    "Network Error", 
                                    Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A reply without a request id is treated as no invite sent. Only a
                            // present id shows the success toast and notifies ArcSDK.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Toast.makeText(mActivity.getApplicationContext(), 
                                    "Request sent",  
                                    Toast.LENGTH_SHORT).show();
                                ArcSDK.getInstance().onFacebookInvaiteSuccess();
                            } else {
                                Toast.makeText(mActivity.getApplicationContext(), 
                                    " No request", 
                                    Toast.LENGTH_SHORT).show();
                            }
                        }   
                    }
                })
                .build();
        requestsDialog.show();
    }
	
	private boolean isFBLoggedIn() {
		Session session = Session.getActiveSession();
		// Only an opened active session counts as logged in; a created but unopened session does
		// not.
		return session != null && session.isOpened();
	}
	
}
