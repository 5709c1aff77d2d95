/*
 * Handles a tap on the overlay's button by hiding the shared OverlayManager and then running the
 * card's onAdClick.
 */
package com.ixvanor.cache;

import android.view.View;

class CardCloseClickListener implements View.OnClickListener {
	CardCloseClickListener(AdCardView card) {
		this.card = card;
	}

	@Override
	public void onClick(View view) {
		OverlayManager.getInstance(card.context).hide();
		card.onAdClick();
	}

	final AdCardView card;
}
