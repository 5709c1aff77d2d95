package com.ixvanor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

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
		assertNull(ResourceLoader.getString(9999));
		Bitmap bitmap = ResourceLoader.getBitmap(context, 12);
		assertNotNull(bitmap);
		assertEquals(160, bitmap.getWidth());
		assertNotNull(ResourceLoader.loadDrawable(context, 16));
		assertNull(ResourceLoader.getBitmap(context, 9999));
	}
}
