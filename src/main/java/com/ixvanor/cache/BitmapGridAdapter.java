/*
 * Adapts a list of bitmaps to a grid. Count, items and ids come straight from the list and the
 * position. getView reuses a recycled ImageView cell or makes a new one, then sets its bitmap,
 * bounds and padding.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows each bitmap of the list as an image cell of the grid.
 */
public class BitmapGridAdapter extends BaseAdapter {
	private final Context context;
	private final List bitmaps;

	public BitmapGridAdapter(Context context, List bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return this.bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(this.context);
		cell.setImageBitmap((Bitmap) this.bitmaps.get(position));
		cell.setAdjustViewBounds(true);
		// 4 dp in pixels, rounded; for example 8 px at density 2.
		int padding = AppUtils.dipToPx(this.context, 4);
		cell.setPadding(padding, padding, padding, padding);
		return cell;
	}
}
