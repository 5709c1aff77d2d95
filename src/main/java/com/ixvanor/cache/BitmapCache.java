/*
 * Loads images from file paths and keeps them in process-wide caches that the garbage collector
 * may empty. loadBitmap and loadDrawable each look in their own soft-reference map keyed by path.
 * On a miss or a cleared reference they fall back to decodeFile and store only non-null results,
 * so a path that fails is decoded again on every call. loadDrawable also passes the bitmap through
 * toDrawable, which reads the screen density once and reuses it afterwards.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
    private static Map<String, SoftReference<Bitmap>> bitmapCache;
    /**
     * loadDrawable neither reads nor fills bitmapCache, so a path loaded both ways is decoded
     * twice.
     */
    private static Map<String, SoftReference<Drawable>> drawableCache;
    /**
     * Raw densityDpi from the display; 0 means it has not been read yet.
     */
    private static int density;

    static {
        BitmapCache.bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        BitmapCache.drawableCache = new HashMap<String, SoftReference<Drawable>>();
    }

    public BitmapCache() {
        super();
    }

    public static Bitmap loadBitmap(Context context, String path) {
        Bitmap bitmap;
        if(BitmapCache.bitmapCache.containsKey(path)) {
            // A key can remain after its bitmap was collected; get() then returns null and the
            // code falls through to decode again, replacing the entry.
            bitmap = BitmapCache.bitmapCache.get(path).get();
            if(bitmap != null) {
                return bitmap;
            }
        }

        bitmap = BitmapCache.decodeFile(context, path);
        if(bitmap != null) {
            BitmapCache.bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
        }

        return bitmap;
    }

    // Images are stored for 240 dpi; the target density is scaled by densityDpi / 240.
    public static Drawable toDrawable(Context context, Bitmap prototype) {
        if(BitmapCache.density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            DisplayProvider.getInstance(context).getDisplay().getMetrics(metrics);
            BitmapCache.density = metrics.densityDpi;
        }

        BitmapDrawable drawable = new BitmapDrawable(prototype);
        // Worked numbers: at 480 dpi the target is 480 * 2.0 = 960, and at 160 dpi it is (int)(160
        // * 0.6667) = 106.
        drawable.setTargetDensity(((int)(BitmapCache.density * (BitmapCache.density * 1.0F / 240.0F))));
        return drawable;
    }

    public static Bitmap decodeFile(Context context, String path) {
        FileInputStream stream = null;
        // Decoding is tried only while external storage reports MEDIA_MOUNTED; otherwise, and when
        // the file is absent, the result is null.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(!new File(path).exists()) {
                return null;
            }

            try {
                stream = new FileInputStream(path);
                // decodeStream gives null for data it cannot decode, which callers handle like a
                // missing file.
                Bitmap decoded = BitmapFactory.decodeStream(stream);
                try {
                    stream.close();
                }
                catch(IOException ex) {
                }

                return decoded;
            }
            catch(OutOfMemoryError ex) {
                // An out-of-memory failure is swallowed after asking for a collection, and null is
                // returned.
                System.gc();
                if(stream != null) {
                    try {
                        stream.close();
                    }
                    catch(IOException closeEx) {
                    }
                }
            }
            catch(IOException ex) {
                if(stream != null) {
                    try {
                        stream.close();
                    }
                    catch(IOException closeEx) {
                    }
                }
            }
            catch(Throwable throwable) {
                if(stream != null) {
                    try {
                        stream.close();
                    }
                    catch(IOException closeEx) {
                    }
                }

                // Other errors and runtime exceptions propagate after the stream is closed.
                throw throwable;
            }
        }

        return null;
    }

    public static Drawable loadDrawable(Context context, String path) {
        Drawable drawable;
        if(BitmapCache.drawableCache.containsKey(path)) {
            drawable = BitmapCache.drawableCache.get(path).get();
            if(drawable != null) {
                return drawable;
            }
        }

        Bitmap bitmap = BitmapCache.decodeFile(context, path);
        if(bitmap == null) {
            drawable = null;
        }
        else {
            drawable = BitmapCache.toDrawable(context, bitmap);
            BitmapCache.drawableCache.put(path, new SoftReference<Drawable>(drawable));
        }

        return drawable;
    }
}
