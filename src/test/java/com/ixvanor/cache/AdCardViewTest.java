/*
 * Under Robolectric, checks the following. A card shown by OverlayManager sits in the window and
 * is tracked as activeCard. Its countdown hides the close button for level seconds. Its overlay
 * opens and closes, and the overlay image opens the link, raises the stored rank and sends one
 * stats report. Clicks and touches depend on the card's mode. Parts of the card are found by child
 * index in its frame.
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdCardViewTest {
	private Context context;
	private DownloadInfo item;
	private Bitmap bitmap;

	@Before
	public void setUp() throws Exception {
		context = TestSupport.setUp();
		item = DownloadInfoTest.item(11, "http://127.0.0.1/page", 1);
		// Type 2 makes AppUtils.handleAction open the url as a link instead of downloading it.
		item.type = 2;
		bitmap = ResourceLoader.getBitmap(context, 12);
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	private AdCardView showCard(int mode) {
		AdCardView card = new AdCardView(context, item, bitmap, mode);
		OverlayManager.getInstance(context).show(card);
		return card;
	}

	/** The card's frame holds its content column, close button, bottom-right button and overlay. */
	private static View part(AdCardView card, int index) {
		return ((ViewGroup) card.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void shownCardShowsItsImageAndItsCloseButtonTakesItAway() {
		AdCardView card = showCard(0);
		assertSame(card, TestSupport.windowViews(context).get(0));
		assertSame(card, AdCardView.activeCard);
		ViewGroup column = (ViewGroup) part(card, 0);
		ImageView content = (ImageView) ((ViewGroup) column.getChildAt(0)).getChildAt(0);
		assertSame(bitmap, ((BitmapDrawable) content.getDrawable()).getBitmap());

		card.closeButton.performClick();
		assertTrue(TestSupport.windowViews(context).isEmpty());
		assertNull(AdCardView.activeCard);
	}

	@Test
	public void countdownHidesTheCloseButtonForLevelSeconds() {
		AdCardView card = showCard(0);
		card.startCountdown();
		assertEquals(View.GONE, card.closeButton.getVisibility());
		// Idling 100 ms short of level seconds keeps the button hidden; 200 ms more passes the
		// end, so onFinish shows it. For level 1 that is hidden at 900 ms and visible at 1100 ms.
		ShadowLooper.idleMainLooper(item.level * 1000 - 100, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, card.closeButton.getVisibility());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, card.closeButton.getVisibility());
	}

	@Test
	public void overlayOpensClosesAndItsImageRunsTheAdClick() throws Exception {
		SavedItemStore.saveItem(context, item);
		AdCardView card = showCard(0);
		ViewGroup overlay = (ViewGroup) part(card, 3);
		// Part 2 is the bottom-right button, whose click shows the overlay.
		part(card, 2).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A click on the overlay itself, outside its image, hides it as INVISIBLE, not GONE.
		overlay.performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());

		part(card, 2).performClick();
		// The overlay's second child is its image. Clicking it removes the card, opens the link
		// and raises the saved rank to 2.
		overlay.getChildAt(1).performClick();
		assertTrue(TestSupport.windowViews(context).isEmpty());
		assertEquals(2, SavedItemStore.findItem(context, item.url).rank);
		Intent opened = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(item.url, opened.getDataString());
		// The report is posted on another thread, so the test waits for it. The q field is the
		// URL-encoded "11,2;", and b and u are empty.
		TestSupport.waitFor(() -> TestSupport.reports.size() == 1);
		assertEquals("e=0&q=11%2C2%3B&b=&u=", TestSupport.reports.get(0));

		// Once the package named by item.version is installed, the same click launches that app
		// instead.
		TestSupport.installApp(context, item.version);
		showCard(0);
		overlay = (ViewGroup) part(AdCardView.activeCard, 3);
		overlay.getChildAt(1).performClick();
		assertEquals(item.version, shadowOf((Application) context).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void contentClicksAndTouchesFollowTheMode() {
		List<View> clicked = new ArrayList<View>();
		AdCardView card = showCard(0);
		// In mode 0, content clicks go to clickListener.
		card.clickListener = clicked::add;
		View content = ((ViewGroup) ((ViewGroup) part(card, 0)).getChildAt(0)).getChildAt(0);
		content.performClick();
		assertEquals(1, clicked.size());

		List<Integer> modes = new ArrayList<Integer>();
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		AdCardView other = new AdCardView(context, item, bitmap, 2);
		// In mode 2 a touch goes to gestureHandler; with no handler set, onTouchEvent returns
		// false.
		assertFalse(other.onTouchEvent(down));
		AdCardView.gestureHandler = (event, mode) -> modes.add(mode);
		assertTrue(other.onTouchEvent(down));
		// The mode-0 card does not pass its touch to the handler, so only mode 2 is recorded.
		card.onTouchEvent(down);
		assertEquals(1, modes.size());
		assertEquals(2, (int) modes.get(0));
	}
}
