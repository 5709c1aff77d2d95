/*
 * Reads images and strings out of one bundled asset and caches them by integer id for the life of
 * the process. loadString fills stringCache from the first type-2 section the first time it finds
 * the cache empty. loadBitmap scans the first type-1 section for one id on each cache miss; both
 * read section headers as big-endian ints through DataInputStream. loadDrawable, getBitmap and
 * getNinePatch consult bitmapCache before calling loadBitmap, and every drawable gets the target
 * density that getDensity computes once. Errors while reading the asset are swallowed and surface
 * as null results.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

// The asset holds sections of (type, size); type 1 holds images as (id, length, bytes), type 2 holds "id=text" lines.
public class ResourceLoader {
    /**
     * Stores the already scaled value, densityDpi * densityDpi / 240; 0 means it has not been
     * computed yet.
     */
    private static int density;
    private static SparseArray<String> stringCache;
    /**
     * Holds strong references, and this class never removes entries.
     */
    private static SparseArray<Bitmap> bitmapCache;
    private static int dataOffset;
    private static int dataLength;

    static {
        ResourceLoader.stringCache = new SparseArray<String>();
        ResourceLoader.bitmapCache = new SparseArray<Bitmap>();
        ResourceLoader.dataOffset = -1;
        ResourceLoader.dataLength = -1;
    }

    public ResourceLoader() {
        super();
    }

    // Images are stored for 240 dpi; the target density is scaled by densityDpi / 240.
    private static int getDensity(Context context) {
        if(ResourceLoader.density == 0) {
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            // Example: 320 dpi gives (int)(102400 / 240.0) = 426, while 240 dpi stays 240.
            ResourceLoader.density = ((int)(densityDpi * densityDpi / 240.0F));
        }

        return ResourceLoader.density;
    }

    public static Drawable loadDrawable(Context context, int icon) {
        Drawable drawable;
        if(ResourceLoader.bitmapCache.get(icon) != null) {
            drawable = ResourceLoader.toDrawable(context, ResourceLoader.bitmapCache.get(icon));
        }
        else {
            Bitmap bitmap = ResourceLoader.loadBitmap(context, icon);
            if(bitmap == null) {
                drawable = null;
            }
            else {
                drawable = ResourceLoader.toDrawable(context, bitmap);
            }
        }

        return drawable;
    }

    public static Drawable toDrawable(Context context, Bitmap prototype) {
        BitmapDrawable drawable = new BitmapDrawable(prototype);
        drawable.setTargetDensity(ResourceLoader.getDensity(context));
        return drawable;
    }

    public static String getString(int id) {
        return ResourceLoader.loadString(null, id);
    }

    private static void parseStrings(byte[] strings) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(new String(strings, LabelCodec.charsetName)));
        while(true) {
            String line = reader.readLine();
            // readLine returns null at the end, and isEmpty catches that and a blank line alike,
            // so parsing stops at the first blank line and later lines are ignored.
            if(TextUtils.isEmpty(line)) {
                break;
            }

            // Lines without '=' and lines starting with '#' are skipped.
            if((line.contains(LabelCodec.equalsSign)) && !line.startsWith(LabelCodec.hash)) {
                int separator = line.indexOf(LabelCodec.equalsSign);
                // Splits at the first '=', so "7=a=b" stores "a=b" under 7; a non-numeric key
                // throws NumberFormatException, which loadString swallows, keeping the entries
                // read before it.
                ResourceLoader.stringCache.put(Integer.valueOf(line.substring(0, separator)), line.substring(separator + 1));
            }
        }
    }

    public static Bitmap getBitmap(Context context, int icon) {
        return ResourceLoader.bitmapCache.get(icon) != null ? ResourceLoader.bitmapCache.get(icon) : ResourceLoader.loadBitmap(context, icon);
    }

    public static Drawable getNinePatch(Context context, int icon) {
        Drawable drawable;
        Bitmap bitmap;
        try {
            bitmap = ResourceLoader.bitmapCache.get(icon);
            if(bitmap == null) {
                bitmap = ResourceLoader.loadBitmap(context, icon);
            }

            // An id that loads nothing leaves bitmap null; the resulting NullPointerException is
            // caught below and null is returned.
            byte[] chunkData = bitmap.getNinePatchChunk();
            if(NinePatch.isNinePatchChunk(chunkData)) {
                Rect padding = new Rect();
                NinePatchChunk chunk = NinePatchChunk.parse(chunkData);
                // The padding comes from the parsed chunk, while the raw chunk bytes go to the
                // drawable unchanged.
                NinePatchDrawable ninePatch = new NinePatchDrawable(bitmap, chunkData, chunk.padding, null);
                ninePatch.getPadding(padding);
                ninePatch.setTargetDensity(ResourceLoader.getDensity(context));
                drawable = ninePatch;
            }
            else {
                drawable = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            drawable = null;
        }

        return drawable;
    }

    public static synchronized String loadString(Context context, int id) {
        // The asset is read only while the cache is empty, so if it yields no strings it is
        // reopened on each call.
        if(ResourceLoader.stringCache.size() == 0) {
            if(context == null) {
                context = AppContext.context;
            }

            if(context == null) {
                // With no context at all the result is an empty string rather than null.
                return "";
            }

            try (InputStream inStream = context.getAssets().open("vLn")) {
                DataInputStream dataStream = new DataInputStream(inStream);
                while(true) {
                    // A type of -1 ends the asset; running out of data first raises EOFException,
                    // which the catch below swallows.
                    int type = dataStream.readInt();
                    if(type == -1) {
                        inStream.close();
                        break;
                    }
                    int size = dataStream.readInt();
                    // Only the first type-2 section is parsed; the loop ends right after it.
                    if (type == 2) {
                        byte[] data = new byte[size];
                        dataStream.read(data, 0, size);
                        ResourceLoader.parseStrings(data);
                        inStream.close();
                        break;
                    }
                    else {
                        dataStream.skipBytes(size);
                    }
                }
            }
            catch(Exception e) {

            }
        }

        return ResourceLoader.stringCache.get(id);
    }

    private static Bitmap loadBitmap(Context context, int icon) {
        try (InputStream inStream = context.getAssets().open("vLn")) {
            DataInputStream dataStream = new DataInputStream(inStream);
            while(true) {
                int type = dataStream.readInt();
                if(type == -1) {
                    break;
                }

                int sectionSize = dataStream.readInt();
                if (type == 1){
                    // Counts the bytes used so far in this section: each entry adds 8 header bytes
                    // plus its data. With sectionSize 30 and entries of 10 and 4 bytes, the offset
                    // goes to 18, then 30, and the scan ends.
                    int sectionOffset = 0;
                    do {
                        int entryId = dataStream.readInt();
                        int entrySize = dataStream.readInt();
                        if(entryId == icon) {
                            byte[] data = new byte[entrySize];
                            dataStream.read(data, 0, entrySize);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, entrySize);
                            // The result is cached under the requested id; a null decode result is
                            // stored too but reads back as a miss.
                            ResourceLoader.bitmapCache.put(icon, bitmap);
                            inStream.close();
                            return bitmap;
                        }

                        dataStream.skip(entrySize);
                        sectionOffset = sectionOffset + 4 + 4;
                        sectionOffset += entrySize;
                    }
                    while (sectionSize > sectionOffset);
                    // Only the first type-1 section is searched, so an id not in it gives null.
                    break;
                }
                else {
                    dataStream.skipBytes(sectionSize);
                }
            }

            inStream.close();
            return null;
        }
        catch(Exception ex) {
            // Any failure, a null context included, gives null.
            return null;
        }
    }
}
