/*
 * Lays thumbnails in one scrollable row, each padded by 4 dp, and passes taps to the listener.
 * setBitmaps replaces the whole row; addBitmap appends one image turned by its orientation.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The row of thumbnails in the page; a tap on thumbnail i opens the preview at i.
 */
public class ThumbnailStrip extends HorizontalScrollView {
	private final LinearLayout row;
	private PreviewCallback listener;

	public ThumbnailStrip(Context context) {
		super(context);
		this.row = new LinearLayout(context);
		addView(this.row);
	}

	public void setListener(PreviewCallback listener) {
		this.listener = listener;
	}

	public void setBitmaps(List bitmaps) {
		this.row.removeAllViews();
		for (Object bitmap : bitmaps) {
			addThumbnail((Bitmap) bitmap);
		}
	}

	public void addBitmap(Bitmap bitmap, int orientation) {
		addThumbnail(ThumbnailGallery.rotate(bitmap, orientation));
	}

	private void addThumbnail(Bitmap bitmap) {
		// The index is fixed when the thumbnail is added, from the number already in the row, so
		// the first is 0. setBitmaps clears the row first, so indexes start again at 0.
		final int index = this.row.getChildCount();
		ImageView thumbnail = new ImageView(getContext());
		thumbnail.setImageBitmap(bitmap);
		thumbnail.setAdjustViewBounds(true);
		int margin = AppUtils.dipToPx(getContext(), 4);
		thumbnail.setPadding(margin, margin, margin, margin);
		thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap before any listener is set does nothing.
				if (listener != null) {
					listener.showPreview(index);
				}
			}
		});
		this.row.addView(thumbnail);
	}
}
