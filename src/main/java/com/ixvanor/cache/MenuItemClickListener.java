/*
 * Handles a tap on a grid cell: it reads the DownloadInfo stored in the view's tag, acts on it,
 * then collapses the menu back to the handle.
 */
package com.ixvanor.cache;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {
	MenuItemClickListener(FloatingMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {
		DownloadInfo item = (DownloadInfo) view.getTag();
		menu.handleItemClick(item);
		menu.collapseToHandle();
	}

	final FloatingMenu menu;
}
