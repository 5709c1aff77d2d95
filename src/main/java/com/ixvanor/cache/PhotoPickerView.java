/*
 * Builds a screen for one item: a header with title, thumbnail, label, subtitle, size and
 * progress; a scrolling body with a bitmap strip, a description capped at five lines and a grid
 * section; and an action button pinned at the bottom. A preview gallery lies over all of it.
 * showPreview (the strip's callback) or a tap on the thumbnail gallery opens it, and hidePreview
 * or a tap inside it closes it. addBitmap and setBitmaps feed the strip and the preview together,
 * so an index from one picks the same image in the other. The grid area switches among loading,
 * empty and item states, starting in loading.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerView extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, PreviewCallback {
	/**
	 * Kept for building children and, later, for the display lookups in addBitmap, setBitmaps and
	 * showPlaceholders.
	 */
	Context context;
	/**
	 * Starts true while descriptionView is capped at five lines; this flag, expandIcon and
	 * descriptionView are package-visible so other code in this package can reach them.
	 */
	boolean descriptionFolded = true;
	ImageView expandIcon;
	TextView descriptionView;
	private LinearLayout root;
	/**
	 * A tap on one of its items opens the preview at that position, and a tap in the preview
	 * selects that position here.
	 */
	ThumbnailGallery thumbnailGallery;
	/**
	 * Shared by the description text and its icon; it is kept apart from onClick, so those taps do
	 * not go through onClick or clickListener.
	 */
	private View.OnClickListener clickHandler = new PickerClickListener(this);
	private TextView titleView;
	private ImageView thumbnailView;
	private TextView labelView;
	private TextView subtitleView;
	private TextView sizeView;
	private ProgressIndicator progressIndicator;
	/**
	 * Full-screen overlay that holds the same images as the strip in the same order;
	 * package-visible because both item listeners show or hide it directly.
	 */
	ThumbnailGallery previewGallery;
	private TextView actionLabel;
	private ImageView actionIcon;
	/**
	 * Receives taps forwarded by onClick; while null those taps are dropped.
	 */
	private View.OnClickListener clickListener;
	private ImageGridView gridView;
	/**
	 * Null until the first showItems; each showItems call replaces it.
	 */
	private BitmapGridAdapter adapter;
	private TextView emptyView;
	private FrameLayout loadingPanel;
	private ThumbnailStrip strip;
	/**
	 * Receives grid item taps forwarded by onItemClick; null drops them.
	 */
	private AdapterView.OnItemClickListener itemClickListener = null;

	/**
	 * Builds the whole tree once. From top to bottom, root holds the action bar, a separator, the
	 * info row, the scrolling body and the bottom action panel. The preview gallery is added to
	 * this view after root, so it is drawn above it. The two placeholders set at the end give the
	 * strip and the preview content before real images arrive.
	 */
	public PhotoPickerView(final Context context_) {
		super(context_);
		this.context = context_;
		ResourceStrings.init(context);
		this.root = new LinearLayout(context);
		root.setId(0);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(241, 241, 241));
		addView(root, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// Action bar at the top of the root layout

		LinearLayout actionBar = new LinearLayout(context);
		actionBar.setGravity(Gravity.CENTER);
		actionBar.setOrientation(LinearLayout.HORIZONTAL);
		actionBar.setBackgroundColor(Color.rgb(14, 167, 209));
		root.addView(actionBar, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 2-pixel line under the action bar; the height is in raw pixels, not dip, unlike most
		// sizes here.
		LinearLayout separator = new LinearLayout(context);
		separator.setBackgroundColor(Color.rgb(5, 132, 159));
		LinearLayout.LayoutParams rel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);
		rel.gravity = Gravity.CENTER_VERTICAL;
		root.addView(separator, rel);
		this.titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		rel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.gravity = Gravity.CENTER;
		rel.bottomMargin = rel.topMargin = AppUtils.dipToPx(context, 6);
		actionBar.addView(titleView, rel);

		// Row with the thumbnail and the information beside it, positioned
		// below the action bar.
		LinearLayout thumbLayout = new LinearLayout(context);
		root.addView(thumbLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// A 60 dip square; FIT_XY stretches whatever setThumbnail supplies to fill it, so the
		// aspect ratio is not kept.
		this.thumbnailView = new ImageView(this.context);
		thumbnailView
				.setImageDrawable(ResourceLoader.loadDrawable(this.context, 15));
		thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
		rel = new LinearLayout.LayoutParams(
				AppUtils.dipToPx(this.context, 60),
				AppUtils.dipToPx(this.context, 60));
		rel.leftMargin = AppUtils.dipToPx(context, 10);
		rel.rightMargin = AppUtils.dipToPx(context, 5);
		rel.gravity = Gravity.CENTER_VERTICAL;
		thumbLayout.addView(thumbnailView, rel);
		LinearLayout rightPanel = new LinearLayout(context);
		rightPanel.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 means the right panel takes all the width left after the thumbnail
		// and its margins.
		rel = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.weight = 1;
		rel.leftMargin = AppUtils.dipToPx(this.context, 5);
		rel.gravity = Gravity.CENTER_VERTICAL;
		thumbLayout.addView(rightPanel, rel);
		// Three stacked rows follow: the label, the subtitle beside the size, and the progress.
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.leftMargin = AppUtils.dipToPx(context, 5);
		rel.topMargin = AppUtils.dipToPx(context, 5);
		LinearLayout topRow = new LinearLayout(context);
		rightPanel.addView(topRow, rel);
		// Second row.
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.leftMargin = AppUtils.dipToPx(context, 5);
		rel.bottomMargin = rel.topMargin = AppUtils.dipToPx(context, 5);
		LinearLayout midRow = new LinearLayout(context);
		rightPanel.addView(midRow, rel);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.leftMargin = AppUtils.dipToPx(context, 5);
		rel.bottomMargin = AppUtils.dipToPx(context, 5);
		LinearLayout bottomRow = new LinearLayout(context);
		rightPanel.addView(bottomRow, rel);
		// This one params object is passed to the four addView calls below, so the four views
		// share it; changing it for one view changes it for all.
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.gravity = Gravity.LEFT;
		this.labelView = new TextView(context);
		labelView.setText(ResourceLoader.getString(61));
		labelView.setTextSize(18);
		labelView.setTextColor(Color.BLACK);
		labelView.setSingleLine();
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		// Keeps the label at least seven ems wide, even for short or empty text.
		labelView.setMinEms(7);
		topRow.addView(labelView, rel);
		this.subtitleView = new TextView(context);
		subtitleView.setTextSize(14);
		subtitleView.setTextColor(Color.rgb(116, 119, 120));
		subtitleView.setSingleLine();
		subtitleView.setEllipsize(TextUtils.TruncateAt.END);
		midRow.addView(subtitleView, rel);
		this.sizeView = new TextView(context);
		sizeView.setTextSize(15);
		sizeView.setTextColor(Color.rgb(116, 119, 120));
		sizeView.setPadding(AppUtils.dipToPx(context, 7), 0, 0, 0);
		sizeView.setSingleLine();
		sizeView.setEllipsize(TextUtils.TruncateAt.END);
		midRow.addView(sizeView, rel);
		this.progressIndicator = new ProgressIndicator(context);
		// setProgress goes through progressIndicator, so this call must stay after the indicator
		// is created; moved earlier, it would throw NullPointerException.
		setProgress(5.5f);
		bottomRow.addView(progressIndicator, rel);

		// The main part below thumbLayout. This contains the thumbnail
		// strip.
		ScrollView mainPanelScroller = new ScrollView(context);
		// Height wrap_content with weight 1: the scroller takes whatever height the other rows of
		// root leave, and shrinks when its content is taller, so the bottom action panel stays on
		// screen.
		root.addView(mainPanelScroller, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout mainPanel = new LinearLayout(context);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setPadding(AppUtils.dipToPx(context, 8),
				AppUtils.dipToPx(context, 2), AppUtils.dipToPx(context, 8),
				AppUtils.dipToPx(context, 6));
		mainPanelScroller.addView(mainPanel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout panelStrip = new LinearLayout(context);
		mainPanel.addView(panelStrip, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		thumbnailGallery = new ThumbnailGallery(context);
		thumbnailGallery.setBackgroundColor(Color.rgb(236, 236, 236));
		thumbnailGallery.setPadding(0, 20, 0, 40);
		thumbnailGallery.setSpacing(10);
		thumbnailGallery.setUnselectedAlpha(1.1f);
		Bitmap mark = ResourceLoader.getBitmap(context, 10);
		Bitmap selectedMark = ResourceLoader.getBitmap(context, 11);
		// Both marks are tagged as high density and reused by previewGallery below, so any change
		// to them shows in both galleries.
		mark.setDensity(DisplayMetrics.DENSITY_HIGH);
		selectedMark.setDensity(DisplayMetrics.DENSITY_HIGH);
		thumbnailGallery.setIcons(mark, selectedMark);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.topMargin = AppUtils.dipToPx(context, 8);
		strip = new ThumbnailStrip(context);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.topMargin = AppUtils.dipToPx(context, 4);
		panelStrip.addView(this.strip, rel);
		// Registers this view as the strip's PreviewCallback; showPreview is this view's side of
		// that callback.
		strip.setListener(this);
		LinearLayout pbody1 = new LinearLayout(context);
		pbody1.setOrientation(LinearLayout.HORIZONTAL);
		pbody1.setBackgroundColor(Color.WHITE);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.leftMargin = AppUtils.dipToPx(context, 7);
		rel.rightMargin = AppUtils.dipToPx(context, 7);
		rel.topMargin = rel.bottomMargin = AppUtils.dipToPx(context, 10);
		mainPanel.addView(pbody1, rel);

		// Four 1-pixel grey lines frame the description: this one on the left, ll6 on the right,
		// and ll3 and ll7 at the top and bottom of ll2. addView(view, width, height) takes raw
		// pixels, so each line stays 1 pixel wide on any screen.
		LinearLayout ll5 = new LinearLayout(context);
		ll5.setBackgroundColor(0x88888888);
		pbody1.addView(ll5, 1, LinearLayout.LayoutParams.FILL_PARENT);
		// Body of the description section, framed by thin borders.
		LinearLayout ll2 = new LinearLayout(context);
		ll2.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 lets the description column fill the space between the two side
		// lines.
		rel = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.weight = 1.0f;
		pbody1.addView(ll2, rel);
		LinearLayout ll6 = new LinearLayout(context);
		ll6.setBackgroundColor(0x88888888);
		pbody1.addView(ll6, 1, LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout ll3 = new LinearLayout(context);
		ll3.setBackgroundColor(0x88888888);
		ll2.addView(ll3, LinearLayout.LayoutParams.FILL_PARENT, 1);

		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.topMargin = rel.bottomMargin = AppUtils.dipToPx(context, 2);
		LinearLayout row0 = new LinearLayout(context);

		ll2.addView(row0, rel);
		// Layout to hold the description header.
		TextView dhdr = new TextView(context);
		dhdr.setText(ResourceLoader.getString(64));
		dhdr.setTextColor(Color.BLACK);
		dhdr.setTextSize(18);
		dhdr.setPadding(AppUtils.dipToPx(context, 15), 0, 0, 0);
		row0.addView(dhdr);
		LinearLayout ll4 = new LinearLayout(context);
		// A 2-pixel divider under the header, inset 15 dip on each side.
		ll4.setBackgroundColor(0xffc6c6c6);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
		rel.leftMargin = AppUtils.dipToPx(context, 15);
		rel.rightMargin = AppUtils.dipToPx(context, 15);

		ll2.addView(ll4, rel);
		this.descriptionView = new TextView(context);
		// Shows five lines at most; longer text is cut off there.
		descriptionView.setMaxLines(5);
		descriptionView.setTextSize(15);
		descriptionView.setTextColor(Color.BLACK);
		descriptionView.setPadding(AppUtils.dipToPx(context, 15),
				AppUtils.dipToPx(context, 5), AppUtils.dipToPx(context, 10),
				AppUtils.dipToPx(context, 5));
		// Adds 5 dip between lines on top of the normal spacing (multiplier 1.0).
		descriptionView.setLineSpacing(AppUtils.dipToPx(context, 5), 1.0f);
		ll2.addView(descriptionView);
		// Icon below the description; it shares the description's click handler.
		this.expandIcon = new ImageView(context);
		expandIcon.setImageDrawable(ResourceLoader.loadDrawable(context, 1));
		LinearLayout.LayoutParams rel2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel2.rightMargin = AppUtils.dipToPx(context, 15);
		rel2.bottomMargin = AppUtils.dipToPx(context, 7);
		rel2.gravity = Gravity.RIGHT;
		ll2.addView(expandIcon, rel2);
		expandIcon.setOnClickListener(clickHandler);
		descriptionView.setOnClickListener(clickHandler);

		LinearLayout ll7 = new LinearLayout(context);
		ll7.setBackgroundColor(0x88888888);
		ll2.addView(ll7, LinearLayout.LayoutParams.FILL_PARENT, 1);

		// The grid section is framed the same way: ll13 and ll14 at the sides, and ll9 and ll10 at
		// the top and bottom of pbody3.
		LinearLayout pbody2 = new LinearLayout(context);
		pbody2.setOrientation(LinearLayout.HORIZONTAL);
		pbody2.setBackgroundColor(Color.WHITE);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.leftMargin = AppUtils.dipToPx(context, 7);
		rel.rightMargin = AppUtils.dipToPx(context, 7);
		rel.bottomMargin = AppUtils.dipToPx(context, 10);
		mainPanel.addView(pbody2, rel);

		LinearLayout ll13 = new LinearLayout(context);
		ll13.setBackgroundColor(0x88888888);
		pbody2.addView(ll13, 1, LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout pbody3 = new LinearLayout(context);
		pbody3.setOrientation(LinearLayout.VERTICAL);
		rel = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.weight = 1.0f;
		pbody2.addView(pbody3, rel);

		LinearLayout ll14 = new LinearLayout(context);
		ll14.setBackgroundColor(0x88888888);
		pbody2.addView(ll14, 1, LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout ll9 = new LinearLayout(context);
		ll9.setBackgroundColor(0x88888888);
		pbody3.addView(ll9, LinearLayout.LayoutParams.FILL_PARENT, 1);
		// This row is like a title for the grid section.
		FrameLayout row = new FrameLayout(context);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.topMargin = rel.bottomMargin = AppUtils.dipToPx(context, 7);
		rel.leftMargin = rel.rightMargin = AppUtils.dipToPx(context, 15);
		pbody3.addView(row, rel);
		TextView dhdr2 = new TextView(context);
		dhdr2.setText(ResourceLoader.getString(65));
		dhdr2.setTextColor(Color.BLACK);
		dhdr2.setTextSize(18);
		FrameLayout.LayoutParams rel1 = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		row.addView(dhdr2, rel1);
		ImageView gridExpandBtn = new ImageView(context);
		StateListDrawable sd = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, and a pressed button is also
		// enabled. The pressed image must therefore be added before the enabled one; in the other
		// order the pressed image would never show.
		sd.addState(new int[] { android.R.attr.state_pressed }, ResourceLoader.loadDrawable(context,
				24));
		sd.addState(new int[] { android.R.attr.state_enabled }, ResourceLoader.loadDrawable(context,
				23));
		gridExpandBtn.setBackgroundDrawable(sd);
		rel1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		// The tag lets clickListener tell this button (4) from the action button (1), since both
		// go through onClick.
		gridExpandBtn.setTag(4);
		gridExpandBtn.setOnClickListener(this);
		row.addView(gridExpandBtn, rel1);
		LinearLayout ll8 = new LinearLayout(this.context);
		ll8.setBackgroundColor(0xffc6c6c6);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
		rel.leftMargin = rel.rightMargin = AppUtils.dipToPx(this.context, 15);
		rel.bottomMargin = AppUtils.dipToPx(context, 5);
		pbody3.addView(ll8, rel);

		// Grid view, hidden at first. A loading panel and an empty-state text
		// share its place.
		FrameLayout gridPanel = new FrameLayout(context);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.bottomMargin = AppUtils.dipToPx(context, 5);
		pbody3.addView(gridPanel, rel);
		this.gridView = new ImageGridView(context);
		rel1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, 1);
		rel1.gravity = Gravity.CENTER_VERTICAL;
		gridView.setNumColumns(4);
		gridView.setVerticalSpacing(0);
		gridView.setHorizontalSpacing(-1);
		gridView.setOnItemClickListener(this);
		gridView.setVisibility(View.GONE);
		gridView.setFocusable(true);
		gridView.setFocusableInTouchMode(true);
		// A transparent selector, so a tapped cell gets no highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridPanel.addView(gridView, rel1);
		loadingPanel = new FrameLayout(context);
		gridPanel.addView(loadingPanel,
				new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout loadingLayout = new LinearLayout(context);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.addView(new ProgressBar(context));
		TextView loadingText = new TextView(context);
		loadingText.setText(ResourceLoader.getString(76));
		loadingText.setTextColor(Color.GRAY);
		loadingText.setTextSize(15);
		loadingLayout.addView(loadingText);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		loadingPanel.addView(loadingLayout, flp);
		// Loading is the starting state of the grid area.
		loadingPanel.setVisibility(View.VISIBLE);
		emptyView = new TextView(context);
		emptyView.setText(ResourceLoader.getString(202));
		emptyView.setVisibility(View.GONE);
		emptyView.setTextSize(18);
		emptyView.setTextColor(Color.BLACK);
		emptyView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		flp2.topMargin = flp2.bottomMargin = AppUtils.dipToPx(context, 10);
		gridPanel.addView(emptyView, flp2);

		LinearLayout ll10 = new LinearLayout(context);
		ll10.setBackgroundColor(0x88888888);
		pbody3.addView(ll10, LinearLayout.LayoutParams.FILL_PARENT, 1);

		// Added to root after the scroller and outside it, so the action button does not scroll
		// away.
		FrameLayout bottomPanel = new FrameLayout(context);
		bottomPanel.setBackgroundColor(Color.WHITE);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.gravity = Gravity.BOTTOM;
		root.addView(bottomPanel, rel);
		// The actions panel is this
		LinearLayout actionsPanel = new LinearLayout(context);
		actionsPanel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout ledge = new LinearLayout(context);
		ledge.setOrientation(LinearLayout.VERTICAL);
		actionsPanel.addView(ledge);
		LinearLayout ledge2 = new LinearLayout(context);
		ledge2.setBackgroundColor(0xffc6c6c6);
		ledge.addView(ledge2, LinearLayout.LayoutParams.FILL_PARENT, 2);

		FrameLayout.LayoutParams frel = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frel.gravity = Gravity.CENTER;

		bottomPanel.addView(actionsPanel, frel);

		// Action button with an icon and a label.
		LinearLayout actionPanel4 = new LinearLayout(context);
		actionPanel4.setGravity(Gravity.CENTER);
		StateListDrawable stateDrawable = new StateListDrawable();
		// Same order as the grid button: pressed before enabled, so a press shows the pressed
		// nine-patch.
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				ResourceLoader.getNinePatch(context, 14));
		stateDrawable.addState(new int[] { android.R.attr.state_enabled },
				ResourceLoader.getNinePatch(context, 13));
		actionPanel4.setBackgroundDrawable(stateDrawable);
		actionPanel4.setTag(1);
		actionPanel4.setOnClickListener(this);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.weight = 1;
		rel.bottomMargin = rel.topMargin = AppUtils.dipToPx(context, 6);
		rel.gravity = Gravity.CENTER;
		actionsPanel.addView(actionPanel4, rel);
		this.actionIcon = new ImageView(context);
		this.actionIcon.setBackgroundDrawable(ResourceLoader.loadDrawable(context, 2));
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.rightMargin = AppUtils.dipToPx(this.context, 5);
		rel.leftMargin = AppUtils.dipToPx(context, 30);
		actionPanel4.addView(actionIcon, rel);
		this.actionLabel = new TextView(context);
		this.actionLabel.setText(ResourceLoader.getString(66));
		actionLabel.setTextColor(Color.WHITE);
		actionLabel.setTextSize(20);
		rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel.rightMargin = AppUtils.dipToPx(this.context, 30);
		rel.bottomMargin = rel.topMargin = AppUtils.dipToPx(context, 5);
		actionPanel4.addView(actionLabel, rel);
		// Overlay gallery that fills this view; its background is black with alpha 0xd0 out of
		// 0xff, so root shows through, dimmed.
		previewGallery = new ThumbnailGallery(context, LayoutParams.FILL_PARENT);
		previewGallery.setSpacing(10);
		previewGallery.setUnselectedAlpha(1.1f);
		previewGallery.setBackgroundColor(0xd0000000);
		previewGallery.setPadding(0, 10, 0, 20);
		previewGallery.setIcons(mark, selectedMark);
		RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		previewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		previewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		// Added after root, so it is drawn above root when visible.
		addView(previewGallery, previewParams);
		previewGallery.setVisibility(View.GONE);
		previewGallery.setFadingEdgeLength(0);
		// A tap in the preview closes it and selects the same position in thumbnailGallery; a tap
		// in thumbnailGallery opens the preview at that position.
		previewGallery.setOnItemClickListener(new SelectItemListener(this));
		thumbnailGallery.setOnItemClickListener(new ShowPreviewListener(this));
		// Gives the strip and the preview two placeholder images to start with.
		showPlaceholders(2);
	}

	/**
	 * Values over 1024 are divided by 1024 and cut, not rounded, to two decimals, with the
	 * charString(77) suffix: 2000 gives 1.953125, then 195, then "1.95". Values up to 1024 are
	 * rounded up, with the charString(75) suffix: 1024 stays 1024 and 0.2 becomes 1.
	 */
	private String formatSize(final float val) {
		String stringVal;
		if (val > 1024) {
			stringVal = ((int) (val / 1024 * 100)) / 100.0f + LabelCodec.charString(77);
		} else {
			stringVal = (int) Math.ceil(val) + LabelCodec.charString(75);
		}
		return stringVal;
	}

	public static String toFullWidth(final String str) {
		char[] chars = str.toCharArray();
		for (int h = 0; h < chars.length; h++) {
			if (chars[h] == (char) 32) // ASCII space
				chars[h] = (char) 12288;
		}

		return new String(chars);
	}

	public void setProgress(final float progress) {
		progressIndicator.setProgress(progress);
	}

	public void setSize(final int size) {
		// The int is widened to float, so Math.ceil in formatSize changes nothing; 2048 gives
		// "2.0" with the charString(77) suffix.
		sizeView.setText(formatSize(size));
	}

	public void setThumbnail(final Bitmap bitmap) {
		// ResourceLoader wraps the bitmap as a Drawable, and FIT_XY then stretches it into the 60
		// dip square.
		Drawable d = ResourceLoader.toDrawable(getContext(), bitmap);
		thumbnailView.setImageDrawable(d);
	}

	public void addBitmap(final Bitmap bmp, final int orientation) {
		// A null bitmap is ignored; otherwise the bitmap is appended to both the strip and the
		// preview, which keeps their indexes matched.
		if (bmp != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = DisplayProvider.getInstance(context).getDisplay();
			display.getMetrics(metrics);
			// Tags the bitmap with 1.25 times the screen density (240 dpi gives 300), so drawing
			// that scales by density shows it smaller; the cast drops any fraction.
			int density = (int) (metrics.densityDpi / 0.8f);
			bmp.setDensity(density);
			strip.addBitmap(bmp, orientation);
			previewGallery.addBitmap(bmp, orientation);
		}
	}

	public void setClickListener(final View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setItemClickListener(final AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setLabel(final String label) {
		// The prefix is the same string the constructor shows alone, so setLabel("x") shows that
		// prefix followed by x.
		labelView.setText(ResourceLoader.getString(61) + label);
	}

	/**
	 * Accepts a raw List in which every element must be a Bitmap. Any other element throws
	 * ClassCastException before either gallery is updated, and a null list throws
	 * NullPointerException. Each bitmap's density tag is changed in place, so the caller's objects
	 * are altered.
	 */
	public void setBitmaps(final List bitmaps) {
		for (Object obj : bitmaps) {
			Bitmap bmp = (Bitmap) obj;
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = DisplayProvider.getInstance(context).getDisplay();
			display.getMetrics(metrics);
			int density = (int) (metrics.densityDpi / 0.8f);
			bmp.setDensity(density);
		}
		// Both galleries receive the same list in the same order.
		previewGallery.setBitmaps(bitmaps);
		strip.setBitmaps(bitmaps);
	}

	/**
	 * @return whether the preview was visible and has been hidden
	 */
	public boolean hidePreview() {
		// Returns false and changes nothing when the preview is not showing; otherwise it hides
		// the preview, makes root visible and returns true.
		boolean wasPreviewVisible = false;
		if (previewGallery.getVisibility() == View.VISIBLE) {
			previewGallery.setVisibility(View.GONE);
			root.setVisibility(View.VISIBLE);
			wasPreviewVisible = true;
		}
		return wasPreviewVisible;
	}

	/**
	 * Shows the grid as it is, without a new adapter; showItems installs one.
	 */
	public void showGrid() {
		gridView.setVisibility(View.VISIBLE);
		loadingPanel.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	public void showPlaceholders(final int numPlaceholders) {
		// One bitmap object fills every slot, so setBitmaps retags the same object numPlaceholders
		// times. Zero gives an empty list, which setBitmaps passes to both galleries; a negative
		// count throws IllegalArgumentException from ArrayList.
		Bitmap bmp = ResourceLoader.getBitmap(getContext(), 12);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = DisplayProvider.getInstance(context).getDisplay();
		display.getMetrics(metrics);
		int density = (int) (metrics.densityDpi / 0.8f);
		bmp.setDensity(density);
		List<Bitmap> al = new ArrayList<Bitmap>(numPlaceholders);
		for (int i = 0; i < numPlaceholders; i++) {
			al.add(bmp);
		}
		setBitmaps(al);
	}

	public void setTitle(final String fileName) {
		titleView.setText(fileName);
	}

	public void showItems(final List images) {
		// Each call builds a new adapter over the given list, replacing the old one, and switches
		// the grid area to the item state.
		adapter = new BitmapGridAdapter(context, images);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gridView.setFocusable(false);
		gridView.setVisibility(View.VISIBLE);
		loadingPanel.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	public void showLoading() {
		// INVISIBLE rather than GONE: the grid keeps its measured size, so the area does not
		// collapse under the loading panel.
		gridView.setVisibility(View.INVISIBLE);
		loadingPanel.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * @param selectedIndex
	 *            index of the item to show in the preview gallery.
	 */
	@Override
	public void showPreview(final int selectedIndex) {
		// Root stays visible under the translucent overlay; the index goes to previewGallery
		// unchanged, so it must match the strip's order.
		previewGallery.setVisibility(View.VISIBLE);
		previewGallery.setSelection(selectedIndex);
	}

	public void setDescription(final String description) {
		// Go ahead and make it full width
		String descriptionFullWidth = toFullWidth(description);
		descriptionView.setText(descriptionFullWidth);
	}

	public void showEmpty() {
		gridView.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	public void refresh() {
		// Before the first showItems there is no adapter, and this does nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setSubtitle(final String subtitle) {
		subtitleView.setText(subtitle);
	}

	public void setActionLabel(final String string) {
		actionLabel.setText(string);
	}

	@Override
	public void onClick(final View view) {
		// Forwards taps from the two tagged buttons; view.getTag() tells them apart.
		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}

	@Override
	public void onItemClick(
		final AdapterView parent, final View view, final int position, final long id) {
		// Forwards grid item taps unchanged.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}

}
