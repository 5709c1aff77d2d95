/*
 * Feeds a Gallery with ImageCells that wrap around. More than one bitmap reports 65535 positions
 * and maps each one to position modulo the array length, so scrolling appears endless; a single
 * bitmap reports just one position. A new cell is built on every call and convertView is not
 * reused.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

public class ImageGalleryAdapter extends BaseAdapter {
	public ImageGalleryAdapter(Context context, Bitmap[] bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.length != 1 ? 65535 : 1;
	}

	@Override
	public Object getItem(int position) {
		// With 3 bitmaps, position 7 maps to index 1.
		return bitmaps[position % bitmaps.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gallery.LayoutParams lp = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
		ImageCell view = new ImageCell(context, bitmaps[position % bitmaps.length]);
		view.setLayoutParams(lp);
		// Each cell's close button gets a listener that ignores taps.
		view.setCloseListener(new NoOpClickListener(this));
		return view;
	}

	private Context context;
	private Bitmap[] bitmaps;
}
