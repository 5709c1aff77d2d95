/*
 * Handles taps on the picker's thumbnail gallery by showing the preview gallery and selecting the
 * same position there, as showPreview does.
 */
package com.ixvanor.cache;

import android.view.View;
import android.widget.AdapterView;

class ShowPreviewListener implements AdapterView.OnItemClickListener {
	private final PhotoPickerView picker;

	ShowPreviewListener(final PhotoPickerView picker) {
		this.picker = picker;
	}

	@Override
	public void onItemClick(
		final AdapterView parent, final View v, final int position, final long id) {
		picker.previewGallery.setVisibility(View.VISIBLE);
		picker.previewGallery.setSelection(position);

	}
}
