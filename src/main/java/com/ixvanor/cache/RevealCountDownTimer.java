/*
 * Ignores ticks; only the end of the countdown acts, making the close button visible after millis,
 * for example 3000 for a three-second wait.
 */
package com.ixvanor.cache;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Shows the card's close button when the countdown ends.
 */
class RevealCountDownTimer extends CountDownTimer {
	private final AdCardView card;

	RevealCountDownTimer(AdCardView card, long millis, long interval) {
		super(millis, interval);
		this.card = card;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		this.card.closeButton.setVisibility(View.VISIBLE);
	}
}
