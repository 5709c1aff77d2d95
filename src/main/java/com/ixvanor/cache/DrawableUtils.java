package com.ixvanor.cache;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * State backgrounds of the menu's close button and grid cells.
 */
class DrawableUtils {

	static StateListDrawable createStateList(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		// Pressed first: the first matching state wins, and a pressed view matches the empty set.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[0], normal);
		return states;
	}

	static Drawable createNormalLayer() {
		return createLayer(0xfff5f5f5);
	}

	static Drawable createPressedLayer() {
		return createLayer(0xff9e9e9e);
	}

	private static Drawable createLayer(int color) {
		GradientDrawable layer = new GradientDrawable();
		layer.setColor(color);
		layer.setCornerRadius(6);
		return layer;
	}
}
