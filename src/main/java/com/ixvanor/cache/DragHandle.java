/*
 * A draggable handle image living in its own window, which FloatingMenu adds through
 * DisplayProvider. A vertical drag changes the window's params.y and pushes the update. The
 * handle's centre is also saved as a fraction of screen height, so OrientationPoller can restore
 * the same relative position after rotation. attach must be called with the window params before
 * dragging or ratio updates happen. The polling flag, set and cleared by startPolling and
 * stopPolling, keeps the poller rescheduling itself.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

class DragHandle extends ImageView {
	public DragHandle(FloatingMenu menu, Context context) {
		super(context);
		this.menu = menu;
		// There is no left padding, so the image sits flush with the screen's left edge.
		int padding = AppUtils.dipToPx(context, 15);
		setPadding(0, padding, padding, padding);
		setBackgroundColor(0);
	}

	private int getScreenHeight() {
		DisplayProvider.getInstance(menu.context).getDisplay()
				.getMetrics(metrics);
		return metrics.heightPixels;
	}

	void startPolling() {
		polling = 1;
		// The first orientation check runs after one second; OrientationPoller reschedules itself
		// after that.
		handler.postDelayed(pollTask, 1000);
	}

	final FloatingMenu menu;

	void moveBy(float dy) {
		if (params != null) {
			// params.y is an int, so the fractional part of dy is dropped on each move.
			params.y += dy;
			DisplayProvider.getInstance(menu.context).updateViewLayout(this,
					params);
			// Marks the gesture as a drag, so the following UP is consumed and no click fires.
			dragState = 1;
			saveRatio();
		}
	}

	float downX;
	float downY;
	float ratio = 0.5f;
	int lastOrientation;
	WindowManager.LayoutParams params;
	Handler handler = new Handler();
	int dragState;
	int polling;
	DisplayMetrics metrics = new DisplayMetrics();

	public void attach(WindowManager.LayoutParams params) {
		this.params = params;
		lastOrientation = getDisplayOrientation();
		saveRatio();
	}

	void stopPolling() {
		polling = 0;
	}

	int getDisplayOrientation() {
		return DisplayProvider.getInstance(menu.context).getDisplay()
				.getOrientation();
	}

	void saveRatio() {
		// The ratio is the centre over the screen height. For example, y 600 with measured height
		// 100 on a 1280 px screen gives 650 / 1280, about 0.51.
		ratio = (float) (this.params.y + getMeasuredHeight() / 2)
				/ getScreenHeight();
	}

	void applyRatio() {
		// This is the inverse of saveRatio: ratio 0.5 on a 720 px screen with height 100 gives 360
		// - 50 = 310.
		int y = (int) (getScreenHeight() * ratio) - getMeasuredHeight() / 2;
		params.y = y;
		DisplayProvider.getInstance(menu.context).updateViewLayout(this, params);
	}

	Runnable pollTask = new OrientationPoller(this);

	public int getCenterY() {
		// Returns 0 until attach has supplied window params.
		return this.params != null ? this.params.y + getMeasuredHeight() / 2 : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragState = 0;
			handled = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a drag the UP is swallowed, so the click listener (which opens the list) runs
			// only for taps.
			if (dragState == 1) {
				handled = true;
			} else {
				handled = super.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// Movement within 20 px of the down point counts as a tap. Beyond that, the excess is
			// divided by 3: for example, dy 50 becomes 30 and then a 10 px move.
			if (Math.abs(dy) > 20) {
				dy = dy > 0 ? dy - 20 : dy + 20;
				moveBy(dy / 3);
				handled = true;
			} else {
				handled = super.onTouchEvent(event);
			}
			break;
		default:
			handled = super.onTouchEvent(event);
			break;
		}
		return handled;
	}
}
