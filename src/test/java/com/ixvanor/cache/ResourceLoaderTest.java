/*
 * Checks ResourceLoader's lookup of strings, bitmaps, drawables and nine-patch data by number once
 * ResourceStrings.init has run, with null for unknown numbers. It also runs NinePatchChunk.parse
 * on chunks built by hand, checking the padding, divs and colours it reads.
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

	@Test
	public void readsStringsAndImagesFromTheAsset() {
		Context context = RuntimeEnvironment.getApplication();
		ResourceStrings.init(context);
		assertEquals("tasks", ResourceLoader.getString(103));
		// Unknown numbers give null instead of throwing.
		assertNull(ResourceLoader.getString(9999));
		Bitmap bitmap = ResourceLoader.getBitmap(context, 12);
		assertEquals(160, bitmap.getWidth());
		assertNotNull(ResourceLoader.loadDrawable(context, 16));
		assertNull(ResourceLoader.getBitmap(context, 9999));
		// A plain image has no chunk, and a missing one no bitmap.
		assertNull(ResourceLoader.getNinePatch(context, 12));
		assertNull(ResourceLoader.getNinePatch(context, 9999));
	}

	/**
	 * Builds a chunk in native byte order: a flag byte, the x and y div counts and a colour count
	 * of 1, then seven ints with the padding 3, 4, 5, 6 in the middle, then divs counting up from
	 * 10 and one colour. For 2 and 4 divs the size is 32 + 4 × 7 = 60 bytes.
	 */
	private static byte[] chunk(int xDivs, int yDivs) {
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs + yDivs + 1)).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1).put((byte) xDivs).put((byte) yDivs).put((byte) 1);
		buffer.putInt(0).putInt(0).putInt(3).putInt(4).putInt(5).putInt(6).putInt(0);
		for (int i = 0; i < xDivs + yDivs; i++) {
			buffer.putInt(10 + i);
		}
		buffer.putInt(1);
		return buffer.array();
	}

	@Test
	public void parsesANinePatchChunk() {
		NinePatchChunk chunk = NinePatchChunk.parse(chunk(2, 4));
		assertEquals(3, chunk.padding.left);
		assertEquals(4, chunk.padding.right);
		assertEquals(5, chunk.padding.top);
		assertEquals(6, chunk.padding.bottom);
		assertArrayEquals(new int[] { 10, 11 }, chunk.xDivs);
		assertArrayEquals(new int[] { 12, 13, 14, 15 }, chunk.yDivs);
		assertArrayEquals(new int[] { 1 }, chunk.colors);
		// A first byte of 0 makes parse return null, while three x divs, an odd count, make it
		// throw.
		assertNull(NinePatchChunk.parse(new byte[] { 0, 2, 2, 1 }));
		try {
			NinePatchChunk.parse(chunk(3, 2));
			fail("odd div count accepted");
		} catch (RuntimeException expected) {
		}
	}
}
