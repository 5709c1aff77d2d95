/*
 * Keeps its own copy of the bitmaps and rebuilds the adapter from it on each change, so the marks
 * drawn after the children count the same images the gallery shows. Added bitmaps are first turned
 * by their orientation; ThumbnailStrip also uses rotate. Marks are drawn only once both icons are
 * set and there is at least one image.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery that moves one image per fling, with a row of position marks under the images:
 * selectedMark marks the selected image, mark the others.
 */
public class ThumbnailGallery extends FlingGallery {
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private Bitmap mark;
	private Bitmap selectedMark;

	public ThumbnailGallery(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @param height the gallery's layout height
	 */
	public ThumbnailGallery(Context context, int height) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void setBitmaps(List list) {
		this.bitmaps.clear();
		this.bitmaps.addAll(list);
		update();
	}

	public void addBitmap(Bitmap bitmap, int orientation) {
		this.bitmaps.add(rotate(bitmap, orientation));
		update();
	}

	public void setIcons(Bitmap mark, Bitmap selectedMark) {
		this.mark = mark;
		this.selectedMark = selectedMark;
		invalidate();
	}

	private void update() {
		// The adapter gets an array snapshot, so a later change to the list needs another update.
		setAdapter(new ImageGalleryAdapter(getContext(), this.bitmaps.toArray(new Bitmap[0])));
	}

	/**
	 * Turns the bitmap by orientation degrees; 0 keeps it as it is.
	 */
	static Bitmap rotate(Bitmap bitmap, int orientation) {
		// Multiples of 360, including 0, return the same bitmap object rather than a copy.
		if (orientation % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		rotated.setDensity(bitmap.getDensity());
		return rotated;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = this.bitmaps.size();
		if (this.mark == null || this.selectedMark == null || count == 0) {
			return;
		}
		int step = this.mark.getWidth() * 2;
		// Marks are one step apart, leaving a gap of one mark width between them. For example,
		// with width 300, mark width 10 and 3 images: step 20, x = (300 - 60 + 10) / 2 = 125,
		// marks at 125, 145 and 165, and the row ends at 175, centred.
		int x = (getWidth() - step * count + this.mark.getWidth()) / 2;
		int y = getHeight() - getPaddingBottom() / 2 - this.mark.getHeight() / 2;
		// No selection (-1) marks the first image.
		int selected = Math.max(getSelectedItemPosition(), 0) % count;
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(i == selected ? this.selectedMark : this.mark, x + i * step, y, null);
		}
	}
}
