/*
 * Builds an item's detail screen. It parses the item from the intent's string extra, fills a
 * PhotoPickerView with its texts and, when the icon is already cached, its thumbnail, and sends
 * action-button clicks to AppUtils.handleAction. Back first closes an open preview, and leaves the
 * screen only when none was open.
 */
package com.ixvanor.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

/**
 * An item's detail screen, started by FloatingMenu with the item in its extra (string 36).
 */
public class DetailActivity extends Activity implements View.OnClickListener {
	private PhotoPickerView picker;
	private DownloadInfo item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any string lookup, so that lookups without a context can find the
		// application context.
		ResourceStrings.init(this);
		this.item = new DownloadInfo();
		this.item.parseDelimited(getIntent().getStringExtra(ResourceLoader.getString(36)));
		this.picker = new PhotoPickerView(this);
		this.picker.setTitle(this.item.title);
		this.picker.setLabel(this.item.label);
		this.picker.setDescription(this.item.description);
		String hash = AppUtils.hashUrl(this.item.iconUrl);
		// hashUrl gives null for a null icon url, so no icon file is looked up then.
		if (hash != null) {
			Bitmap icon = BitmapCache.loadBitmap(this, AppUtils.getCacheFile(this, hash, this.item.size).getPath());
			if (icon != null) {
				this.picker.setThumbnail(icon);
			}
		}
		this.picker.setClickListener(this);
		setContentView(this.picker);
	}

	@Override
	public void onClick(View view) {
		// Tag 1 is the action button.
		if (Integer.valueOf(1).equals(view.getTag())) {
			AppUtils.handleAction(this, this.item);
		}
	}

	@Override
	public void onBackPressed() {
		if (!this.picker.hidePreview()) {
			super.onBackPressed();
		}
	}
}
