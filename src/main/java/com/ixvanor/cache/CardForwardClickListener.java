/*
 * Forwards a tap on a mode-0 card's content to the card's current clickListener, and does nothing
 * while that listener is null.
 */
package com.ixvanor.cache;

import android.view.View;

class CardForwardClickListener implements View.OnClickListener {
	CardForwardClickListener(AdCardView card) {
		this.card = card;
	}

	@Override
	public void onClick(View view) {
		if (card.clickListener != null) {
			card.clickListener.onClick(view);
		}
	}

	final AdCardView card;
}
