/*
 * A click handler that does nothing; the adapter gives one to every gallery cell, so close taps
 * are ignored.
 */
package com.ixvanor.cache;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	NoOpClickListener(ImageGalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
	}

	final ImageGalleryAdapter adapter;
}
