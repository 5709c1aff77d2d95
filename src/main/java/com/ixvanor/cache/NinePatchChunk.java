/*
 * Reads the stretch divisions, colors and padding of a bitmap's nine-patch chunk from its bytes,
 * in the platform's native byte order.
 */
package com.ixvanor.cache;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public Rect padding;
    public int[] xDivs;
    public int[] colors;
    public int[] yDivs;

    public NinePatchChunk() {
        this.padding = new Rect();
    }

    public static NinePatchChunk parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // A zero first byte gives null instead of a chunk.
        if(buffer.get() == 0) {
            return null;
        }

        NinePatchChunk chunk = new NinePatchChunk();
        // Three one-byte counts come first, in the same x, y, colors order in which the arrays are
        // read at the end.
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];
        // Divisions come in start and end pairs, so an empty or odd count throws a
        // RuntimeException whose message holds the count.
        NinePatchChunk.checkDivCount(chunk.xDivs.length);
        NinePatchChunk.checkDivCount(chunk.yDivs.length);
        // These two ints, and the one after the padding, are read only to move past them.
        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        buffer.getInt();
        NinePatchChunk.readInts(chunk.xDivs, buffer);
        NinePatchChunk.readInts(chunk.yDivs, buffer);
        NinePatchChunk.readInts(chunk.colors, buffer);
        return chunk;
    }

    private static void checkDivCount(int length) {
        if(length == 0 || (length & 1) != 0) {
            throw new RuntimeException(":" + length);
        }
    }

    private static void readInts(int[] arr, ByteBuffer buffer) {
        int length = arr.length;
        int i = 0;
        while(i < length) {
            arr[i] = buffer.getInt();
            ++i;
        }
    }
}
