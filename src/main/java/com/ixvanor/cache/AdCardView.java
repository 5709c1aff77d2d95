/*
 * Builds an ad card with a FrameLayout that stacks several layers. At the bottom is the content
 * view, inside a holder inside a vertical column. Above it are a top-right close button and a
 * bottom-right panel button. On top is a square overlay that stays hidden until showOverlay is
 * called. Mode 0 gives a translucent background, centres the content and forwards content taps to
 * clickListener. Other modes send all touches to the shared gestureHandler. The overlay's button
 * hides the OverlayManager and then runs onAdClick.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AdCardView extends RelativeLayout {

	/**
	 * Context, item and mode are stored before any child is built, because buildCloseButton,
	 * buildOverlay and onTouchEvent read them.
	 */
	public AdCardView(Context context, DownloadInfo item, Bitmap bitmap, int mode) {
		super(context);
		this.context = context;
		this.item = item;
		this.mode = mode;

		frame = new FrameLayout(context);
		holder = new LinearLayout(context);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		closeButton = new ImageView(context);
		closeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
		// Places the close button 2dp in from the top and right edges of the frame.
		int margin = AppUtils.dipToPx(this.context, 2);
		closeParams.rightMargin = margin;
		closeParams.topMargin = margin;
		closeButton.setImageDrawable(ResourceLoader.loadDrawable(context, 16));

		contentView = new ContentView(context, item);
		contentView.setImage(bitmap);
		if (mode == 0) {
			setBackgroundColor(0xaabcbbbb);
			setGravity(Gravity.CENTER);
			holder.addView(contentView, p1);
		} else {
			holder.addView(contentView,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// The frame draws children in the order they are added: the content column, then the close
		// button, then the panel button from buildCloseButton, and the overlay last, so a visible
		// overlay covers everything else.
		addView(frame);
		column.addView(holder,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		frame.addView(column,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		frame.addView(closeButton, closeParams);
		// Tapping the top-right button only hides the OverlayManager; the card itself is not
		// changed.
		closeButton.setOnClickListener(new CardContextClickListener(this, context));

		// clickListener is read when the tap happens, so it may be assigned after construction.
		if (mode == 0) {
			contentView.setOnClickListener(new CardForwardClickListener(this));
		}
		// Both calls add to frame, so they must come after the column and close button are in
		// place.
		buildCloseButton();
		buildOverlay();
	}

	/**
	 * The overlay has a weight sum of 10, and an 8-weight blank spacer pushes its button into the
	 * lower part. It is a square whose side is 80% of the smaller screen dimension, for example
	 * 576 px on a 720x1280 screen.
	 */
	private void buildOverlay() {
		overlay = new LinearLayout(context);
		overlay.setOrientation(LinearLayout.VERTICAL);
		overlay.setWeightSum(10.0F);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		View v = new View(context);
		lp.weight = 8.0F;
		overlay.addView(v, lp);
		overlay.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView more = new ImageView(context);
		more.setImageDrawable(ResourceLoader.loadDrawable(context, 30));
		overlay.addView(more);
		// A tap on this button hides the OverlayManager before acting on the ad.
		more.setOnClickListener(new CardCloseClickListener(this));

		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(AppUtils.dipToPx(context, 20));
		gd.setColor(0x99000000);
		overlay.setBackgroundDrawable(gd);
		int width = AppUtils.getScreenWidth(context);
		int height = AppUtils.getScreenHeight(context);
		int size = (int) (Math.min(width, height) * 0.8F);
		frame.addView(overlay, size, size);
		// Taps anywhere else on the overlay go to PanelEndClickListener.
		overlay.setOnClickListener(new PanelEndClickListener(this));
		// INVISIBLE rather than GONE keeps the overlay's space in the frame, so showing it does
		// not change the layout.
		overlay.setVisibility(INVISIBLE);
	}

	final void hideOverlay() {
		overlay.setVisibility(INVISIBLE);
	}

	/**
	 * The icon depends on item.limit: value 2 picks one drawable and any other value picks the
	 * other. The button sits bottom-right with 15dp margins.
	 */
	private void buildCloseButton() {
		ImageView v = new ImageView(context);
		v.setImageDrawable(item.limit == 2 ?
				ResourceLoader.loadDrawable(context, 28) : ResourceLoader.loadDrawable(context, 29));
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		p.rightMargin = p.bottomMargin = AppUtils.dipToPx(context, 15);
		frame.addView(v, p);
		v.setOnClickListener(new PanelCloseClickListener(this));
	}

	public void showOverlay() {
		overlay.setVisibility(VISIBLE);
	}

	/**
	 * Swaps the content's bitmap without rebuilding any views.
	 */
	public void setImage(Bitmap bitmap) {
		contentView.setImage(bitmap);
	}

	public void startContentAnimation(Animation animation) {
		if (animation != null && contentView != null) {
			contentView.startAnimation(animation);
		}
	}

	/**
	 * If the app identified by item.version is installed, it is launched. Otherwise the item gets
	 * rank 2 and is saved, its state is reported, and then it is handed to AppUtils.handleAction,
	 * so the saved rank is already in place when the action runs.
	 */
	protected void onAdClick() {
		if (AppUtils.isInstalled(context, item.version)) {
			AppUtils.launchApp(context, item.version);
		} else {
			item.rank = 2;
			SavedItemStore.updateItem(context, item);
			new StatsReporter().report(context, item.state);
			AppUtils.handleAction(context, item);
		}
	}

	private int mode;
	private DownloadInfo item = null;
	private LinearLayout holder;
	private FrameLayout frame;
	private LinearLayout column;
	/**
	 * Only used in mode 0, through CardForwardClickListener; if it is null, content taps do
	 * nothing.
	 */
	View.OnClickListener clickListener;
	Context context;
	ImageView closeButton;
	private ContentView contentView;
	private LinearLayout overlay;

	/**
	 * Static, so one handler serves every card in the process.
	 */
	public static MotionListener gestureHandler = null;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When a handler is set and the mode is non-zero, every touch event goes to the handler
		// along with the mode, and the default View handling is skipped.
		return gestureHandler != null && mode != 0 ?
				gestureHandler.dispatchTouch(event, mode) : super.onTouchEvent(event);
	}

	public static AdCardView activeCard = null;
	public static AdCardView lastCard = null;

	private FrameLayout.LayoutParams closeParams;
	/**
	 * Hides the top close button and starts a timer lasting item.level seconds that ticks once per
	 * second; for example, level 5 gives 5000 ms.
	 */
	public void startCountdown() {
		closeButton.setVisibility(GONE);
		new RevealCountDownTimer(this, item.level * 1000, 1000).start();

	}
}
