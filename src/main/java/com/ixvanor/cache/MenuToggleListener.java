/*
 * Opens the list panel when the drag handle is tapped; showList ignores the tap if the list is
 * already shown.
 */
package com.ixvanor.cache;

import android.view.View;

class MenuToggleListener implements View.OnClickListener {
	MenuToggleListener(FloatingMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		menu.showList();
	}

	final FloatingMenu menu;
}
