/*
 * A horizontal bar of 100 steps, at least 120 dp wide, whose float setter takes a value out of 10.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A filled bar showing a value out of 10.
 */
public class ProgressIndicator extends ProgressBar {

	public ProgressIndicator(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
		setMinimumWidth(AppUtils.dipToPx(context, 120));
	}

	public void setProgress(float progress) {
		// 7.5 gives 75 of 100.
		setProgress((int) (progress * 10));
	}
}
