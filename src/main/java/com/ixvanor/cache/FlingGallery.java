/*
 * A Gallery that turns every fling into a single step by sending a DPAD key, and remembers which
 * way the last fling went.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FlingGallery extends Gallery {

	public FlingGallery(Context context) {
		super(context);
	}

	private boolean isRightward(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public boolean isLastFlingRight() {
		return lastFlingRight;
	}

	public boolean lastFlingRight = false;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		// A rightward swipe sends DPAD_LEFT, which moves to the previous item; any other direction
		// sends DPAD_RIGHT. The fling is always reported as handled.
		if (isRightward(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			lastFlingRight = true;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			lastFlingRight = false;
		}
		onKeyDown(keyCode, null);
		return true;
	}
}
