/*
 * Checks that BitmapCache loads a bitmap or drawable from a file path only while external storage
 * reads as mounted. A missing file gives null, and repeated loads of one path return the same
 * instance. The image file is copied into the app cache directory first, so both storage states
 * are tried against a real file.
 */
package com.ixvanor.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

	@Test
	public void loadsFromAFileWhileMountedAndCaches() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), "icon.png");
		// Copies a bundled PNG into the cache directory so the loaders have a real image to
		// decode.
		Files.copy(Paths.get("src/main/vLn/15.png"), file.toPath());
		String missing = new File(context.getCacheDir(), "none.png").getPath();

		// With storage removed, even an existing file gives null from both loaders, so the result
		// depends on the mount state and not only on the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(BitmapCache.loadBitmap(context, file.getPath()));
		assertNull(BitmapCache.loadDrawable(context, file.getPath()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNull(BitmapCache.loadBitmap(context, missing));
		assertNotNull(BitmapCache.loadBitmap(context, file.getPath()));
		// assertSame shows that repeat loads of one path hand back a single cached object.
		assertSame(BitmapCache.loadBitmap(context, file.getPath()), BitmapCache.loadBitmap(context, file.getPath()));
		assertNotNull(BitmapCache.loadDrawable(context, file.getPath()));
		assertSame(BitmapCache.loadDrawable(context, file.getPath()), BitmapCache.loadDrawable(context, file.getPath()));
	}
}
