package com.ixvanor.cache;

import android.view.View;

/**
 * The card's bottom-right button: shows the overlay.
 */
class PanelCloseClickListener implements View.OnClickListener {
	PanelCloseClickListener(AdCardView card) {
		this.card = card;
	}

	@Override
	public void onClick(View view) {
		card.showOverlay();
	}

	final AdCardView card;
}
