/*
 * Drives PhotoPickerView and DetailActivity under Robolectric. It covers the activity built from a
 * delimited DownloadInfo extra, the thumbnail strip and preview gallery kept in step, the turns
 * taken by the grid, loading panel and empty view, the description's line limit, and the size and
 * progress text. It also covers ImageGalleryAdapter's wrapping and FlingGallery's one-item flings.
 * Each test gets a context from TestSupport.setUp and a fresh picker. Private picker fields are
 * read by reflection through field().
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
	private Context context;
	private PhotoPickerView picker;

	@Before
	public void setUp() throws Exception {
		context = TestSupport.setUp();
		picker = new PhotoPickerView(context);
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * Walks the tree depth first and adds a view before its children, so matches come back in
	 * layout order; the same found list is filled and returned.
	 */
	private static List<View> find(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/**
	 * Collects the text of every TextView under root, in tree order.
	 */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View view : find(root, TextView.class, new ArrayList<View>())) {
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}

	/**
	 * Reads a private PhotoPickerView field of picker by name; getDeclaredField throws if a field
	 * is renamed, so renames must be mirrored in these strings.
	 */
	private Object field(String name) throws Exception {
		Field field = PhotoPickerView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(picker);
	}

	@Test
	public void activityShowsTheItemAndItsButtonRunsTheAction() {
		DownloadInfo item = DownloadInfoTest.item(12, "http://127.0.0.1/page", 1);
		item.type = 2;
		Intent intent = new Intent(context, DetailActivity.class);
		// The item travels as its delimited text under the key ResourceLoader.getString(36), the
		// same key FloatingMenuTest reads back from the detail intent.
		intent.putExtra(ResourceLoader.getString(36), item.toDelimited());
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		View root = activity.findViewById(android.R.id.content);
		List<String> texts = texts(root);
		// The expected description differs from item.description only in its space character, so
		// the screen does not show the raw field unchanged.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Title 12", "Version 1.0", "A　description")));

		// The action button is found by its tag 1; clicking it must start an activity whose data
		// is the item's URL.
		root.findViewWithTag(1).performClick();
		assertEquals(item.url, shadowOf((Application) context).getNextStartedActivity().getDataString());

		// The picker is expected to be the first child of the content view.
		PhotoPickerView shown = (PhotoPickerView) ((ViewGroup) root).getChildAt(0);
		shown.showPreview(0);
		// The first back press only closes the open preview and leaves the activity running; the
		// second one finishes it.
		activity.onBackPressed();
		assertEquals(View.GONE, shown.previewGallery.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stripAndPreviewShowTheBitmaps() throws Exception {
		Bitmap bitmap = ResourceLoader.getBitmap(context, 15);
		picker.setBitmaps(new ArrayList<Bitmap>(Arrays.asList(bitmap, bitmap, bitmap)));
		picker.addBitmap(ResourceLoader.getBitmap(context, 27), 90);
		// The strip's first child is the row of thumbnails: three set bitmaps plus one added gives
		// 4 children.
		ViewGroup row = (ViewGroup) ((ThumbnailStrip) field("strip")).getChildAt(0);
		assertEquals(4, row.getChildCount());
		// The added bitmap is turned a quarter, and the preview's positions wrap after it.
		assertEquals(32, ((BitmapDrawable) ((ImageView) row.getChildAt(3)).getDrawable()).getBitmap().getWidth());
		// Position 3 is the added bitmap; position 4 lies past the last bitmap, so it must show
		// one of the three copies of bitmap.
		ImageCell fourth = (ImageCell) picker.previewGallery.getAdapter().getView(3, null, picker.previewGallery);
		ImageCell fifth = (ImageCell) picker.previewGallery.getAdapter().getView(4, null, picker.previewGallery);
		assertEquals(96, ((BitmapDrawable) ((ImageView) fourth.getChildAt(0)).getDrawable()).getBitmap().getHeight());
		assertEquals(bitmap, ((BitmapDrawable) ((ImageView) fifth.getChildAt(0)).getDrawable()).getBitmap());

		// Tapping thumbnail 2 opens the preview at position 2; tapping preview item 3 closes it
		// and moves the thumbnail selection to 3, so the two galleries stay in step.
		row.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, picker.previewGallery.getVisibility());
		assertEquals(2, picker.previewGallery.getSelectedItemPosition());
		picker.previewGallery.performItemClick(null, 3, 3);
		assertEquals(View.GONE, picker.previewGallery.getVisibility());
		assertEquals(3, picker.thumbnailGallery.getSelectedItemPosition());

		// hidePreview returns true only when it actually closed an open preview, so the second
		// call gives false.
		picker.showPreview(1);
		assertTrue(picker.hidePreview());
		assertFalse(picker.hidePreview());
	}

	private void assertShown(View... shown) throws Exception {
		// Each of the three panels must be visible exactly when it is among shown, so every call
		// also checks that the others are hidden.
		for (String name : new String[] { "gridView", "loadingPanel", "emptyView" }) {
			View view = (View) field(name);
			assertEquals(name, Arrays.asList(shown).contains(view), view.getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void gridLoadingAndEmptyTakeTurns() throws Exception {
		GridView grid = (GridView) field("gridView");
		// A new picker starts on the loading panel.
		assertShown((View) field("loadingPanel"));
		List<Bitmap> images = new ArrayList<Bitmap>(Arrays.asList(ResourceLoader.getBitmap(context, 15)));
		picker.showItems(images);
		assertShown(grid);
		assertEquals(1, grid.getAdapter().getCount());
		picker.showLoading();
		assertShown((View) field("loadingPanel"));
		picker.showEmpty();
		assertShown((View) field("emptyView"));

		// A one-element array lets the anonymous observer count onChanged calls, since captured
		// locals must be effectively final.
		int[] changes = new int[1];
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// images is the list given to showItems, so adding to it and calling refresh must fire one
		// change and raise the count to 2; the adapter reads this list and not a snapshot.
		images.add(images.get(0));
		picker.refresh();
		assertEquals(1, changes[0]);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void descriptionTogglesBetweenWholeAndFiveLines() {
		// Collapsed means 5 lines; a tap on the text or on the expand icon toggles to
		// Integer.MAX_VALUE and back.
		assertEquals(5, picker.descriptionView.getMaxLines());
		picker.descriptionView.performClick();
		assertEquals(Integer.MAX_VALUE, picker.descriptionView.getMaxLines());
		picker.expandIcon.performClick();
		assertEquals(5, picker.descriptionView.getMaxLines());
	}

	@Test
	public void sizeAndProgressShowTheirValues() throws Exception {
		// Sizes are in kilobytes: 1536 / 1024 = 1.5 shows 1.5M, 2000 / 1024 = 1.953 shows 1.95M,
		// and exactly 1024 stays 1024K, so M is used only above 1024.
		picker.setSize(1536);
		assertEquals("1.5M", ((TextView) field("sizeView")).getText().toString());
		picker.setSize(2000);
		assertEquals("1.95M", ((TextView) field("sizeView")).getText().toString());
		picker.setSize(1024);
		assertEquals("1024K", ((TextView) field("sizeView")).getText().toString());
		// Progress 7.5 becomes 75, a factor of ten.
		picker.setProgress(7.5f);
		assertEquals(75, ((ProgressIndicator) field("progressIndicator")).getProgress());
	}

	@Test
	public void galleryAdapterWrapsAndAFlingMovesOneItem() {
		Bitmap[] bitmaps = { ResourceLoader.getBitmap(context, 10), ResourceLoader.getBitmap(context, 11),
				ResourceLoader.getBitmap(context, 12) };
		// One bitmap gives a count of 1, while three give 65535 positions; position 7 maps to 7
		// mod 3 = 1, which is bitmaps[1] for both getView and getItem.
		assertEquals(1, new ImageGalleryAdapter(context, new Bitmap[] { bitmaps[0] }).getCount());
		ImageGalleryAdapter adapter = new ImageGalleryAdapter(context, bitmaps);
		assertEquals(65535, adapter.getCount());
		ImageCell cell = (ImageCell) adapter.getView(7, null, null);
		assertEquals(bitmaps[1], ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap());
		assertEquals(bitmaps[1], adapter.getItem(7));

		List<Integer> steps = new ArrayList<Integer>();
		// The subclass records every key code that reaches onKeyDown, showing how a fling is
		// turned into D-pad steps.
		FlingGallery gallery = new FlingGallery(context) {
			@Override
			public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
				steps.add(keyCode);
				return super.onKeyDown(keyCode, event);
			}
		};
		gallery.setAdapter(adapter);
		long now = SystemClock.uptimeMillis();
		// Two move events at x 100 and 300; the order of the first two onFling arguments sets the
		// fling's direction.
		MotionEvent left = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 10, 0);
		MotionEvent right = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 10, 0);
		// A fling from 300 to 100 steps with KEYCODE_DPAD_RIGHT and leaves isLastFlingRight false;
		// the reverse fling, even at velocity 90000, adds only one KEYCODE_DPAD_LEFT, so each
		// fling moves one item whatever its speed.
		assertTrue(gallery.onFling(right, left, -5000, 0));
		assertFalse(gallery.isLastFlingRight());
		assertTrue(gallery.onFling(left, right, 90000, 0));
		assertEquals(Arrays.asList(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_LEFT), steps);
		assertTrue(gallery.isLastFlingRight());
	}
}
