package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The card's content: the item's image, a square of 80% of the shorter screen side like ImageCell,
 * so that the card's overlay covers it exactly.
 */
class ContentView extends ImageView {
	ContentView(Context context, DownloadInfo item) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (Math.min(AppUtils.getScreenWidth(getContext()),
				AppUtils.getScreenHeight(getContext())) * 0.8F);
		setMeasuredDimension(size, size);
	}
}
