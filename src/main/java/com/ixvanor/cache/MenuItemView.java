package com.ixvanor.cache;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MenuItemView extends LinearLayout {
	MenuItemView(FloatingMenu menu, Context context, DownloadInfo item) {
		super(context);
		this.menu = menu;
		setOrientation(VERTICAL);
		setBackgroundColor(0xffffffff);
		setGravity(Gravity.CENTER_HORIZONTAL);
		icon = new ImageView(context);
		icon.setBackgroundDrawable(ResourceLoader.toDrawable(context,
				FloatingMenu.itemBackgroundBitmap));
		addView(icon, menu.itemWidth, menu.itemHeight);
		TextView label = new TextView(menu.context);
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setTextColor(0xff000000);
		label.setText(item.author);
		label.setMaxLines(1);
		label.setTextSize(12);
		label.setEllipsize(TextUtils.TruncateAt.END);
		addView(label, menu.cellWidth, menu.getTextHeight());
		// This state-list background replaces the plain white set earlier, using the normal layer
		// in one state and a transparent colour in the other.
		setBackgroundDrawable(DrawableUtils.createStateList(
				DrawableUtils.createNormalLayer(), new ColorDrawable(0)));
	}

	final FloatingMenu menu;
	ImageView icon;
}
