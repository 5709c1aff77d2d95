/*
 * Tests FloatingMenu's overlay windows: where the drag handle sits and how it drags, the list of
 * item cells it opens, what a click on each kind of item does, and keeping the handle's place
 * across rotation. TestSupport.windowViews lists the views attached as windows. Most checks
 * require exactly one, so the handle and the list replace each other instead of stacking.
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
	private Context context;
	private FloatingMenu menu;

	@Before
	public void setUp() throws Exception {
		context = TestSupport.setUp();
		menu = FloatingMenu.getInstance(context);
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * Fails unless exactly one overlay view is attached, and returns it.
	 */
	private View onlyWindowView() {
		List<View> views = TestSupport.windowViews(context);
		assertEquals(1, views.size());
		return views.get(0);
	}

	private DragHandle showHandle() {
		menu.showHandle();
		return (DragHandle) onlyWindowView();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void handleDragsByAThirdOfTheExcessAndOpensTheListOnTap() {
		DragHandle handle = showHandle();
		int height = AppUtils.getScreenHeight(handle.getContext());
		// The handle starts vertically centred: its top is half the screen height minus half its
		// measured height.
		int y = height / 2 - handle.getMeasuredHeight() / 2;
		assertEquals(y, handle.params.y);

		touch(handle, MotionEvent.ACTION_DOWN, 50);
		// A 10-pixel move leaves the handle in place; the full 60-pixel drag to 110 moves it by
		// only 13.
		touch(handle, MotionEvent.ACTION_MOVE, 60);
		assertEquals(y, handle.params.y);
		touch(handle, MotionEvent.ACTION_MOVE, 110);
		touch(handle, MotionEvent.ACTION_UP, 110);
		ShadowLooper.idleMainLooper();
		assertEquals(y + 13, handle.params.y);
		// ratio stores the handle's centre as a fraction of screen height, (y + 13 + half height)
		// / height, and the rotation test places the handle from it.
		assertEquals((y + 13 + handle.getMeasuredHeight() / 2) / (float) height, handle.ratio, 0.0001f);
		assertSame(handle, onlyWindowView());

		menu.setItems(new DownloadInfo[] { item(1, 2, 0, "http://127.0.0.1/page") });
		// Once items are set, a tap without movement swaps the handle for the list, a
		// LinearLayout.
		touch(handle, MotionEvent.ACTION_DOWN, 50);
		touch(handle, MotionEvent.ACTION_UP, 50);
		ShadowLooper.idleMainLooper();
		assertTrue(onlyWindowView() instanceof LinearLayout);
	}

	private static DownloadInfo item(int size, int type, int mode, String url) {
		DownloadInfo item = DownloadInfoTest.item(size, url, 1);
		item.type = type;
		item.mode = mode;
		return item;
	}

	@Test
	public void listShowsRowsOfCellsCentredOnTheHandle() throws Exception {
		DownloadInfo[] items = new DownloadInfo[5];
		for (int i = 0; i < items.length; i++) {
			items[i] = item(i + 1, 2, 0, "http://127.0.0.1/" + i);
		}
		// Item 0's icon is served by the local endpoint, and item 1's is pre-written to the cache
		// file for its URL hash; the other items have no iconUrl.
		items[0].iconUrl = "http://127.0.0.1:8765/icon";
		items[1].iconUrl = "http://127.0.0.1/cached-icon";
		File cached = AppUtils.getCacheFile(context, AppUtils.hashUrl(items[1].iconUrl), 2);
		cached.getParentFile().mkdirs();
		Files.copy(Paths.get("src/main/vLn/15.png"), cached.toPath());
		menu.setItems(items);
		DragHandle handle = showHandle();
		menu.showList();

		ViewGroup container = (ViewGroup) onlyWindowView();
		ViewGroup panel = (ViewGroup) container.getChildAt(0);
		ViewGroup list = (ViewGroup) panel.getChildAt(1);
		// Five items are laid out in rows of four: 4 cells in the first row and 1 in the second.
		assertEquals(2, list.getChildCount());
		assertEquals(4, ((ViewGroup) list.getChildAt(0)).getChildCount());
		MenuItemView last = (MenuItemView) ((ViewGroup) list.getChildAt(1)).getChildAt(0);
		assertEquals("Author", ((TextView) last.getChildAt(1)).getText().toString());
		MenuItemView served = (MenuItemView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		MenuItemView fromCache = (MenuItemView) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		// The cached icon is set at once, the served one arrives later, and the item without
		// iconUrl gets no drawable.
		assertNotNull(fromCache.icon.getDrawable());
		TestSupport.idleUntil(() -> served.icon.getDrawable() != null);
		assertNull(last.icon.getDrawable());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
		// The list window must be centred on the handle, to within one pixel.
		assertEquals(handle.getCenterY(), params.y + params.height / 2, 1);

		((ViewGroup) panel.getChildAt(0)).getChildAt(0).performClick();
		// Clicking the header's first child brought back the handle alone; panel child 2, clicked
		// below, removes every overlay view.
		assertSame(handle, onlyWindowView());
		menu.showList();
		panel.getChildAt(2).performClick();
		assertTrue(TestSupport.windowViews(context).isEmpty());
	}

	/**
	 * Reopens the list, clicks cell index of the first row and returns the next started activity,
	 * or null when the click started none.
	 */
	private Intent clickCell(int index) {
		menu.showList();
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) onlyWindowView()).getChildAt(0)).getChildAt(1);
		((ViewGroup) list.getChildAt(0)).getChildAt(index).performClick();
		return shadowOf((Application) context).getNextStartedActivity();
	}

	/**
	 * Reports arrive asynchronously, so this waits until count of them exist and returns the
	 * latest.
	 */
	private String nextReport(int count) throws Exception {
		TestSupport.waitFor(() -> TestSupport.reports.size() == count);
		return TestSupport.reports.get(count - 1);
	}

	@Test
	public void itemClicksRunEachKindOfAction() throws Exception {
		DownloadInfo link = item(7, 2, 0, "http://127.0.0.1/page");
		DownloadInfo installed = item(8, 1, 0, "http://127.0.0.1/installed");
		DownloadInfo direct = item(9, 1, 1, "http://127.0.0.1:8765/file?ranges");
		DownloadInfo other = item(10, 1, 0, "http://127.0.0.1/other");
		link.rank = 3;
		// link and direct are saved as queued; their reports are URL-encoded, %2C and %3B being ,
		// and ;, so b reads 7,4; for link of size 7 and 9,2; for direct of size 9.
		SavedItemStore.saveQueued(context, link);
		SavedItemStore.saveQueued(context, direct);
		TestSupport.installApp(context, installed.version);
		menu.setItems(new DownloadInfo[] { link, installed, direct, other });
		showHandle();

		// A plain link of type 2 opens its URL with ACTION_VIEW and leaves only the handle shown.
		Intent opened = clickCell(0);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/page", opened.getDataString());
		assertEquals("e=3&q=&b=7%2C4%3B&u=", nextReport(1));
		assertSame(onlyWindowView(), TestSupport.windowViews(context).get(0));
		assertTrue(onlyWindowView() instanceof DragHandle);

		// An item whose version is installed as a package launches that package.
		assertEquals(installed.version, clickCell(1).getComponent().getPackageName());

		// A direct item of mode 1 starts no activity and downloads to the cache file named by its
		// URL hash and size.
		assertNull(clickCell(2));
		assertEquals("e=3&q=&b=9%2C2%3B&u=", nextReport(2));
		File file = AppUtils.getCacheFile(context, AppUtils.hashUrl(direct.url), direct.size);
		TestSupport.waitFor(file::exists);

		// Any other item opens DetailActivity with its delimited text as the extra.
		Intent detail = clickCell(3);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(other.toDelimited(), detail.getStringExtra(ResourceLoader.getString(36)));
	}

	@Test
	public void rotationKeepsTheHandleAtItsRatio() {
		DragHandle handle = showHandle();
		// With ratio set to a quarter, rotating to landscape re-places the handle so its centre
		// sits at a quarter of the new height.
		handle.ratio = 0.25f;
		RuntimeEnvironment.setQualifiers("+land");
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		int height = AppUtils.getScreenHeight(handle.getContext());
		assertEquals((int) (height * 0.25f) - handle.getMeasuredHeight() / 2, handle.params.y);
	}
}
