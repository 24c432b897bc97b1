/*
 * Holds nine-patch chunk data (a padding rect plus division and color arrays), with static helpers
 * that read ints from a buffer and check division counts.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.graphics.Rect;

import java.nio.ByteBuffer;

public final class NinePatchChunk
{
    public final Rect padding;

    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    public NinePatchChunk()
    {
        padding = new Rect();
    }

    public static void readInts(int[] dest, ByteBuffer buffer) {
        int N = dest.length;
        for (int i = 0; i < N; i++)
            dest[i] = buffer.getInt();
    }

    public static void validateDivision(int divisions) {
        // A count of zero or any odd count throws; for example, 3 fails and 4 passes.
        if ((divisions == 0) || ((divisions & 0x1) != 0))
            throw new RuntimeException("invalid nine-patch: " + divisions);
    }
}
