package com.ixvanor.cache;

import android.view.View;

/**
 * A tap on the card's overlay, outside its image: hides the overlay.
 */
class PanelEndClickListener implements View.OnClickListener {
	PanelEndClickListener(AdCardView card) {
		this.card = card;
	}

	@Override
	public void onClick(View view) {
		card.hideOverlay();
	}

	final AdCardView card;
}
