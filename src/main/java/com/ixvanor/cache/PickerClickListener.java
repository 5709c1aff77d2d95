package com.ixvanor.cache;

import android.view.View;

/**
 * A tap on the description or its icon shows the description whole; the next folds it back to
 * five lines. picker.descriptionFolded is true while it is folded.
 */
class PickerClickListener implements View.OnClickListener {
	PickerClickListener(PhotoPickerView picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(View view) {
		picker.descriptionView.setMaxLines(picker.descriptionFolded ? Integer.MAX_VALUE : 5);
		picker.descriptionFolded = !picker.descriptionFolded;
	}

	final PhotoPickerView picker;
}
