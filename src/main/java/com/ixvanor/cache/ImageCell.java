/*
 * A square image stretched with FIT_XY to 80% of the smaller screen dimension, with a
 * bottom-centred button on top of it. Taps on that button are passed to the listener given to
 * setCloseListener, and ignored while none is set.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageCell extends FrameLayout implements View.OnClickListener {

	public ImageCell(Context context, Bitmap bitmap) {
		super(context);
		int width = AppUtils.getScreenWidth(context);
		int height = AppUtils.getScreenHeight(context);
		// For example, a 480x800 screen gives a 384 px square.
		int size = (int) (Math.min(width, height) * 0.8f);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size);
		ImageView v = new ImageView(context);
		v.setImageBitmap(bitmap);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(v, p);

		p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		p.bottomMargin = AppUtils.dipToPx(context, 5);
		closeButton = new ImageView(context);
		closeButton.setImageDrawable(ResourceLoader.loadDrawable(context, 17));
		// Starts GONE, so the button takes up no space until it is made visible.
		closeButton.setVisibility(GONE);
		addView(closeButton, p);
		closeButton.setOnClickListener(this);

	}

	private ImageView closeButton;

	public void setCloseListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onClick(view);
		}
	}

	private View.OnClickListener listener;
}
