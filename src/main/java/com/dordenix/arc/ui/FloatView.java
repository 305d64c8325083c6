/*
 * Shows a draggable overlay, an icon with a message-count badge, that is placed straight into a
 * WindowManager rather than into an activity layout. Dragging rewrites the shared window layout
 * params and pushes them back to the window. A release with no movement counts as a tap and calls
 * the abstract onIconClick. The viewAdded flag records whether the view is attached, so repeated
 * show or remove calls do nothing. Because refresh attaches the view when it is not yet added, a
 * drag or a badge update also shows it.
 */
package com.dordenix.arc.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenix.arc.utils.ResourceUtil;

public abstract class FloatView extends ViewGroup {
	
	public static final String DIRECTION = "DIRECTION";
	
	public static final String DIRECTION_Y = "DIRECTION_Y";
	
	private Context mContext;
	
	private int statusBarHeight;
	
	private ImageView mIcon;
	
	private TextView mMessageTips;
	
	private boolean viewAdded = false;
	
	private RelativeLayout viewGroup;
	
	private WindowManager mWindowManager;
	
	private WindowManager.LayoutParams mLayoutParams;

	private float mTouchStartX;
	
	private float mTouchStartY;

	/**
	 * Builds the window params from the screen side and vertical position first, because the
	 * overridden addView passes mLayoutParams on. The null child is ignored, and the inflated
	 * layout is added instead.
	 */
	public FloatView(Context context, WindowManager windowManager, Direction direction, float directionY) {
		super(context);
		this.mContext = context;
		this.mWindowManager = windowManager;
		this.mLayoutParams = new FloatViewLayout(windowManager, direction, directionY);
		addView(null, mLayoutParams);
	}

	/**
	 * Adds the float layout as this view's content, in place of the child given.
	 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// The resource lookup is initialised with the stored context before any id is resolved by
		// name.
		ResourceUtil.init(mContext);
		View view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getResLayoutId("arc_float_view"), this, false);
		mMessageTips = (TextView)view.findViewById(ResourceUtil.getResViewId("msg_num_tip"));
		mIcon = (ImageView)view.findViewById(ResourceUtil.getResViewId("arc_icon"));
		super.addView(view, mLayoutParams);
	}
	
	public enum Direction {
		LEFT,RIGHT
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getX and getY give the touch point's offset inside the view, not its position on the
			// screen.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Subtracting that inner offset from the raw screen position keeps the same point of
			// the view under the finger.
			refreshView((int)(event.getRawX() - mTouchStartX), (int)(event.getRawY() - mTouchStartY));
			break;
		case MotionEvent.ACTION_UP:
			float moveX = event.getX() - mTouchStartX;
			float moveY = event.getY() - mTouchStartY;
			// Only a release at exactly the press point counts as a tap, so even a one-pixel drift
			// skips the click.
			if (moveX == 0 && moveY == 0) {
				onIconClick();
				Toast.makeText(mContext, "you click UpdateBtn", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	private void refreshView(int x, int y) {
		// The status bar height is measured once, from the top of the visible frame. If it really
		// is 0, it is measured again on every move.
		if (statusBarHeight == 0) {
			View rootView = getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;
		}
		mLayoutParams.x = x;
		// The window y excludes the status bar. For example, raw 300 minus an offset of 20 with a
		// 50-pixel bar gives y 230.
		mLayoutParams.y = y - statusBarHeight;
		refresh();
	}
	
	public void showFLoatView() {
		if (!viewAdded) {
			mWindowManager.addView(this, mLayoutParams);
			viewAdded = true;
		}
	}
	

	public void removeFloatView() {
		if (viewAdded) {
			mWindowManager.removeView(this);
			viewAdded = false;
		}
	}

	public void updateMessgeTips(int messageNum) {
		// Zero hides the badge, and any other count, negative ones included, is shown as text.
		if (messageNum == 0) {
			mMessageTips.setVisibility(View.GONE);
		} else {
			mMessageTips.setVisibility(View.VISIBLE);
			mMessageTips.setText(messageNum + "");
		}
		refresh();
	}
	
	private void refresh() {
		if (viewAdded) {
			mWindowManager.updateViewLayout(this, mLayoutParams);
		} else {
			showFLoatView();
		}
	}
	
	public abstract void onIconClick();

}
