/*
 * Handles a tap on a card's top-right button by hiding only the OverlayManager obtained for the
 * stored context.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.view.View;

class CardContextClickListener implements View.OnClickListener {
	CardContextClickListener(AdCardView card, Context context) {
		this.card = card;
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		OverlayManager.getInstance(context).hide();
	}

	final AdCardView card;
	final Context context;
}
