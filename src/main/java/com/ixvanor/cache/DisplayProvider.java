/*
 * Wraps the application's WindowManager in one lazily made shared instance, so every caller adds,
 * updates and removes views through the same manager. Only the first context passed is used; later
 * ones are ignored.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The window that the floating menu and the cards live in.
 */
class DisplayProvider {
	private static DisplayProvider instance;
	private final WindowManager windowManager;

	private DisplayProvider(Context context) {
		// Keeping the application context rather than the caller's means the singleton holds no
		// activity.
		this.windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	static synchronized DisplayProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayProvider(context);
		}
		return instance;
	}

	Display getDisplay() {
		return this.windowManager.getDefaultDisplay();
	}

	void addView(View view, ViewGroup.LayoutParams params) {
		this.windowManager.addView(view, params);
	}

	void updateViewLayout(View view, ViewGroup.LayoutParams params) {
		this.windowManager.updateViewLayout(view, params);
	}

	void removeView(View view) {
		this.windowManager.removeView(view);
	}
}
