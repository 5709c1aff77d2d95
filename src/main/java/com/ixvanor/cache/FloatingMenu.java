/*
 * A singleton that shows a menu of DownloadInfo items in system-alert windows added through
 * DisplayProvider. It moves between three states: none, handle (a DragHandle at the left edge) and
 * list (a panel with a title bar, a four-column item grid and a footer). Tapping the handle calls
 * showList, which removes the handle, fills the grid on first use and sizes the window, then
 * centres it on the handle's centre. The close button and item taps collapse back to the handle,
 * while the footer dismisses everything. An item tap launches the app, runs its action or opens a
 * detail activity, depending on the item's type and mode.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FloatingMenu implements OnClickListener {
	public FloatingMenu(Context context) {
		// Keeps the application context, because the instance is shared for the whole process.
		this.context = context.getApplicationContext();
		initViews();
	}

	private void initViews() {
		// Bitmaps are loaded before initSizes, which reads the heights of leftBitmap and
		// rightBitmap.
		handleBitmap = ResourceLoader.getBitmap(context, 25);
		itemBackgroundBitmap = ResourceLoader.getBitmap(context, 15);
		leftBitmap = ResourceLoader.getBitmap(context, 27);
		rightBitmap = ResourceLoader.getBitmap(context, 26);
		initSizes();

		// Slides the panel in from one parent width to the left over 250 ms; fillAfter keeps it at
		// its final position.
		slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		slideIn.setFillAfter(true);
		slideIn.setDuration(250);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(0x00000000);

		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(panel, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		GradientDrawable panelbg = new GradientDrawable();
		panelbg.setColor(0x99777777);
		panelbg.setCornerRadius(cornerRadius);
		panelbg.setStroke(1, 0xffffffff);
		panel.setBackgroundDrawable(panelbg);

		RelativeLayout titlebar = new RelativeLayout(context);
		panel.addView(titlebar, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		closeButton = new ImageView(context);
		// Tags 1 and 2 choose the action in onClick.
		closeButton.setTag(1);
		closeButton.setOnClickListener(this);
		closeButton.setPadding(iconPadding, iconPadding, iconPadding,
				iconPadding);

		ImageView logo = new ImageView(context);
		closeButton.setImageDrawable(ResourceLoader.toDrawable(context,
				rightBitmap));
		closeButton.setBackgroundDrawable(DrawableUtils.createStateList(
				DrawableUtils.createNormalLayer(),
				DrawableUtils.createPressedLayer()));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titlebar.addView(closeButton, rlp);

		logo.setImageDrawable(ResourceLoader.toDrawable(context, leftBitmap));
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titlebar.addView(logo, rlp);

		listLayout = new LinearLayout(context);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(0xffffffff);
		gd.setCornerRadius(cornerRadius);
		listLayout.setBackgroundDrawable(gd);
		listLayout.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the list area take whatever panel space the title bar and footer leave.
		lp2.weight = 1;
		lp2.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		panel.addView(listLayout, lp2);

		TextView footer = new TextView(context);
		footer.setText(ResourceLoader.loadString(context, 359));
		footer.setTextColor(0xffffffff);
		footer.setOnClickListener(this);
		footer.setTag(2);
		footer.setTextSize(12);

		lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.bottomMargin = iconPadding;
		panel.addView(footer, lp2);

		dragHandle = new DragHandle(this, context);
		dragHandle.setImageDrawable(ResourceLoader.toDrawable(context,
				handleBitmap));
		// Tapping the handle goes through MenuToggleListener to showList.
		dragHandle.setOnClickListener(showListener);
	}

	private void initSizes() {
		itemWidth = AppUtils.dipToPx(context, 48);
		itemHeight = AppUtils.dipToPx(context, 48);
		// A cell is 1.3 times the icon width: 48dp at density 2 is 96 px, which gives a 124 px
		// cell.
		cellWidth = (int) (itemWidth * 1.3f);
		marginLeft = AppUtils.dipToPx(context, 18);
		marginRight = AppUtils.dipToPx(context, 18);
		marginTop = AppUtils.dipToPx(context, 5);
		marginBottom = AppUtils.dipToPx(context, 10);
		paddingLeft = AppUtils.dipToPx(context, 10);
		paddingRight = AppUtils.dipToPx(context, 10);
		paddingTop = AppUtils.dipToPx(context, 8);
		paddingBottom = AppUtils.dipToPx(context, 8);
		iconPadding = AppUtils.dipToPx(context, 5);

		// bitmap heights are scaled relative to 240 dpi
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Scales the bitmap heights from 240 dpi; for example, a 60 px bitmap at 320 dpi becomes
		// 80. The right height gets another 10dp, and the larger of the two becomes the title bar
		// height used in showList.
		int leftHeight = leftBitmap.getHeight() * dm.densityDpi / 240;
		int rightHeight = rightBitmap.getHeight() * dm.densityDpi / 240;
		rightHeight += AppUtils.dipToPx(context, 10);
		this.rowHeight = Math.max(leftHeight, rightHeight);
		this.cornerRadius = AppUtils.dipToPx(context, 5);
	}

	public void setItems(DownloadInfo[] items) {
		this.items = items;
	}

	/**
	 * Clearing both params means the next showHandle recentres the handle and the next showList
	 * creates fresh list params.
	 */
	public void dismiss() {
		if (state == STATE_HANDLE) {
			dismissHandle();
		} else if (state == STATE_LIST) {
			removePanel();
		}
		menuParams = null;
		listParams = null;
	}

	private void dismissHandle() {
		dragHandle.stopPolling();
		removeFromWindow(dragHandle);
		state = STATE_NONE;
	}

	private void removePanel() {
		removeFromWindow(container);
		state = STATE_NONE;
	}

	private boolean isEmpty() {
		return items == null || items.length == 0;
	}

	/**
	 * The grid is built only on first use; later calls reload the icons of the views already
	 * stored in itemViews.
	 */
	private void fillGrid(LinearLayout panelContainer) {
		if (isEmpty()) {
			return;
		}
		if (panelContainer.getChildCount() > 0) {
			refreshItemImages();
			return;
		}
		panelContainer.setOrientation(LinearLayout.VERTICAL);

		// four items per row
		int itemCount = items.length;
		int rows = getRowCount();
		// Rows are filled with up to four items each, and currentIndex stops the last row early;
		// 10 items give rows of 4, 4 and 2. i * 4 + j always equals currentIndex.
		for (int currentIndex = 0, i = 0; i < rows; i++) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			panelContainer.addView(ll, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int j = 0; j < 4 && currentIndex < itemCount; j++, currentIndex++) {
				DownloadInfo item = items[i * 4 + j];
				MenuItemView v = createItemView(item);
				v.setTag(item);
				File file = getImageFile(item);
				loadItemImage(item, v, file);
				v.setOnClickListener(itemClickListener);
				ll.addView(v, LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemViews.add(v);
			}
		}
	}

	private void loadItemImage(DownloadInfo item, MenuItemView v, File file) {
		// Loads the icon from item.iconUrl into the cell's ImageView, with the cache file from
		// getImageFile, which may be null.
		ImageLoader.getInstance(context).load(v.icon, item.iconUrl,
				item.iconUrl, file, null, ImageType.Type_icon);
	}

	private MenuItemView createItemView(DownloadInfo item) {
		return new MenuItemView(this, context, item);
	}

	private final OnClickListener showListener = new MenuToggleListener(this);
	private final OnClickListener itemClickListener = new MenuItemClickListener(this);

	static final int STATE_NONE = 0;
	static final int STATE_HANDLE = 1;
	static final int STATE_LIST = 2;
	private int state;
	int itemWidth;
	int itemHeight;
	int cellWidth;
	private DownloadInfo[] items;
	private LinearLayout container;
	private LinearLayout panel;
	private LinearLayout listLayout;
	private ImageView closeButton;
	private DragHandle dragHandle;
	private int marginLeft;
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	private int textHeight;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int iconPadding;
	private Animation slideIn;

	private LayoutParams menuParams;
	private LayoutParams listParams;

	/**
	 * Creates a system-alert window that is not focusable, so key input stays with the app
	 * underneath. Gravity is top-left, so x and y are offsets from the screen's top-left corner.
	 */
	private WindowManager.LayoutParams createParams(int x, int y, int w, int h) {
		LayoutParams p = new LayoutParams();
		p.type = LayoutParams.TYPE_SYSTEM_ALERT;
		p.format = PixelFormat.RGBA_8888;
		p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		p.gravity = Gravity.LEFT | Gravity.TOP;
		p.x = x;
		p.y = y;
		p.width = w;
		p.height = h;
		return p;
	}

	/**
	 * Created lazily; only the context passed on the first call is used.
	 */
	public static synchronized FloatingMenu getInstance(Context context) {
		if (instance == null) {
			instance = new FloatingMenu(context);
		}
		return instance;
	}

	private static FloatingMenu instance = null;

	private ArrayList<MenuItemView> itemViews = new ArrayList<MenuItemView>();

	private void refreshItemImages() {
		Iterator<MenuItemView> iter = itemViews.iterator();
		while (iter.hasNext()) {
			MenuItemView v = iter.next();
			DownloadInfo item = (DownloadInfo) v.getTag();
			File file = getImageFile(item);
			loadItemImage(item, v, file);
		}
	}

	/**
	 * Does nothing if the handle is already shown, and removes the list window first if that is
	 * showing. On first use the handle is measured and centred vertically at x 0; for example, a
	 * 1280 px screen and a 100 px handle give y 590. After that, menuParams is reused, so the
	 * handle comes back where it was last dragged.
	 */
	public void showHandle() {
		if (state != STATE_HANDLE) {
			if (state == STATE_LIST) {
				removeFromWindow(container);
			}

			if (menuParams == null) {
				Display d = DisplayProvider.getInstance(context).getDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				d.getMetrics(metrics);

				dragHandle.measure(MeasureSpec.UNSPECIFIED,
						MeasureSpec.UNSPECIFIED);
				menuParams = createParams(0,
						metrics.heightPixels / 2
								- dragHandle.getMeasuredHeight() / 2,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// attach must run before dragging so the handle has params, its current orientation
			// and its centre ratio.
			dragHandle.attach(menuParams);

			addToWindow(dragHandle, menuParams);

			dragHandle.startPolling();
			state = STATE_HANDLE;
		}
	}

	private void addToWindow(View v, LayoutParams params) {
		DisplayProvider.getInstance(context).addView(v, params);
	}

	private int cornerRadius;
	private int rowHeight;

	/**
	 * removePanel sets the state to none, which lets showHandle go ahead.
	 */
	final void collapseToHandle() {
		removePanel();
		showHandle();
	}

	/**
	 * This is ceiling division, so 9 items give 3 rows. The -1 for an empty array is never used
	 * for sizing, because showList returns early when empty.
	 */
	private int getRowCount() {
		int rows;
		if (isEmpty()) {
			rows = -1;
		} else {
			int itemCount = items.length;
			rows = itemCount / 4 + (itemCount % 4 == 0 ? 0 : 1);
		}
		return rows;
	}

	/**
	 * Type 2 runs the action first, then stores rank 4, queues the item and reports 3. Type 1
	 * launches the app if it is installed. If not installed, mode 1 stores rank 2, queues, reports
	 * 3 and then runs the action, while any other mode opens the detail activity. Any other type
	 * does nothing.
	 */
	final void handleItemClick(DownloadInfo item) {
		if (item.type == 2) {
			AppUtils.handleAction(context, item);
			item.rank = 4;
			SavedItemStore.updateQueued(context, item);
			new StatsReporter().report(context, 3);
		} else if (item.type == 1) {
			if (AppUtils.isInstalled(context, item.version)) {
				AppUtils.launchApp(context, item.version);
			} else {
				if (item.mode == 1) {
					item.rank = 2;
					SavedItemStore.updateQueued(context, item);
					new StatsReporter().report(context, 3);
					AppUtils.handleAction(context, item);
				} else {
					openDetailActivity(item);
				}
			}
		}
	}

	/**
	 * The item travels as its delimited string under a key from ResourceLoader. NEW_TASK is needed
	 * because the context is the application context, not an activity.
	 */
	private void openDetailActivity(DownloadInfo item) {
		Intent it = new Intent();
		it.setClass(context, AppContext.detailActivity);
		it.putExtra(ResourceLoader.getString(36), item.toDelimited());
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * Measured once from a 12sp sample TextView plus 3dp and then cached; 0 means it has not been
	 * measured yet.
	 */
	public int getTextHeight() {
		if (textHeight > 0) {
			return textHeight;
		}
		TextView tv = new TextView(context);
		tv.setText(ResourceLoader.loadString(context, 241));
		tv.setTextSize(12);
		tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		textHeight = tv.getMeasuredHeight() + AppUtils.dipToPx(context, 3);
		return textHeight;
	}

	final void showList() {
		if (state == STATE_LIST) {
			return;
		}
		if (state == STATE_HANDLE) {
			dismissHandle();
		}
		if (isEmpty()) {
			return;
		}
		fillGrid(listLayout);
		// Width is the margins, padding and four cells; at density 2 that is 36 + 40 + 4 × 124 =
		// 572 px.
		int listWidth = marginLeft + marginRight + paddingLeft + paddingRight
				+ cellWidth * 4;
		// Height is the list's margins and padding, plus one icon and label per row, plus the
		// title bar height, plus the footer (its bottom margin and one text line).
		int listHeight = marginTop
				+ paddingTop
				+ marginBottom
				+ paddingBottom
				+ (itemHeight + getTextHeight()) * getRowCount()
				+ rowHeight
				+ iconPadding + getTextHeight();
		if (listParams == null) {
			listParams = createParams(0, 0, listWidth, listHeight);
		}
		// The window position is recomputed on every show so the panel stays centred on wherever
		// the handle was dragged.
		listParams.y = dragHandle.getCenterY() - listHeight / 2;
		addToWindow(container, listParams);
		panel.startAnimation(slideIn);
		// The state is set only after the window is added and the slide-in has started.
		state = STATE_LIST;
	}

	private File getImageFile(DownloadInfo item) {
		// The cache file is keyed by the icon URL's hash and item.size; it is null when hashing
		// gives null.
		String hash = AppUtils.hashUrl(item.iconUrl);
		return hash != null ? AppUtils.getCacheFile(context, hash, item.size)
				: null;
	}

	private void removeFromWindow(View v) {
		DisplayProvider.getInstance(context).removeView(v);
	}

	private static Bitmap handleBitmap;
	static Bitmap itemBackgroundBitmap;
	private static Bitmap leftBitmap;
	private static Bitmap rightBitmap;
	Context context;

	@Override
	public void onClick(View v) {
		// Tag 1 (the close button) collapses to the handle, and tag 2 (the footer) removes the
		// menu altogether.
		switch ((Integer) v.getTag()) {
		case 1:
			collapseToHandle();
			break;
		case 2:
			dismiss();
			break;
		default:
			break;
		}
	}

}
