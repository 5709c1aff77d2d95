/*
 * Handles taps inside the preview gallery: while it is showing, a tap hides it and moves the
 * picker's thumbnail gallery to the tapped position, so both rest on the same image.
 */
package com.ixvanor.cache;

import android.view.View;
import android.widget.AdapterView;

class SelectItemListener implements AdapterView.OnItemClickListener {
	private final PhotoPickerView picker;

	SelectItemListener(final PhotoPickerView picker) {
		this.picker = picker;
	}

	@Override
	public void onItemClick(
		final AdapterView parent, final View v, final int position, final long id) {
		if (picker.previewGallery.getVisibility() == View.VISIBLE) {
			picker.previewGallery.setVisibility(View.GONE);
			picker.thumbnailGallery.setSelection(position);
		}
	}
}
