package com.ixvanor.cache;

import android.content.Context;
import android.widget.GridView;

/**
 * A GridView measured at its full height, so that the ScrollView around it scrolls it.
 */
public class ImageGridView extends GridView {

	public ImageGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
