package com.ixvanor.cache;

import android.view.MotionEvent;

/**
 * Takes the touches of cards in modes other than 0; the app hands it in as
 * AdCardView.gestureHandler.
 */
public interface MotionListener {

	boolean dispatchTouch(MotionEvent event, int mode);
}
