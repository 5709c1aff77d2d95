/*
 * Keeps at most one card in the overlay window. show first removes whichever card
 * AdCardView.activeCard names, then adds the new card full screen and records it there. hide
 * removes the recorded card and clears the field.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows one card at a time over the app, in the window of DisplayProvider.
 */
public class OverlayManager {
	private static OverlayManager instance;
	private final Context context;

	private OverlayManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized OverlayManager getInstance(Context context) {
		if (instance == null) {
			instance = new OverlayManager(context);
		}
		return instance;
	}

	public void show(AdCardView card) {
		// Without this, a second show would stack two cards and lose track of the first.
		hide();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		DisplayProvider.getInstance(this.context).addView(card, params);
		AdCardView.activeCard = card;
	}

	public void hide() {
		AdCardView card = AdCardView.activeCard;
		if (card != null) {
			// The field is cleared before removal, so it never names a card that was taken out.
			AdCardView.activeCard = null;
			DisplayProvider.getInstance(this.context).removeView(card);
		}
	}
}
