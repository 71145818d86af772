package app.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a NinePatch from a plain bitmap and its stretch regions, writing the nine-patch chunk
 * that a .9.png would carry.
 */
public class NinePatchBuilder {
    private static final int NO_COLOR = 0x00000001;
    private static final int COLOR_COUNT = 9;

    private final Bitmap bitmap;
    private final List<Integer> xRegions = new ArrayList<>();
    private final List<Integer> yRegions = new ArrayList<>();

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A horizontal stretch region starting at x, width pixels wide.
     */
    public NinePatchBuilder addXRegion(int x, int width) {
        // Stored as start and end, so each region adds two entries. For example, addXRegion(10, 5)
        // adds 10 and 15.
        xRegions.add(x);
        xRegions.add(x + width);
        return this;
    }

    /**
     * A vertical stretch region starting at y, height pixels high.
     */
    public NinePatchBuilder addYRegion(int y, int height) {
        yRegions.add(y);
        yRegions.add(y + height);
        return this;
    }

    public NinePatch build() {
        // The null is the source name, which is only used for debugging.
        return new NinePatch(bitmap, buildChunk(), null);
    }

    private byte[] buildChunk() {
        // A 32-byte header plus 4 bytes per div and colour. One region per axis gives 32 + (2 + 2
        // + 9) * 4 = 84.
        final int size = 32 + (xRegions.size() + yRegions.size() + COLOR_COUNT) * 4;
        // Native byte order, because the platform reads the chunk as an in-memory structure.
        final ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xRegions.size());
        buffer.put((byte) yRegions.size());
        buffer.put((byte) COLOR_COUNT);
        // offsets of the divs, padding (left, right, top, bottom) and colour offset
        for (int i = 0; i < 7; i++) {
            buffer.putInt(0);
        }
        for (int x : xRegions) {
            buffer.putInt(x);
        }
        for (int y : yRegions) {
            buffer.putInt(y);
        }
        // Nine colour entries fit one region per axis, which cuts the bitmap into 3x3 patches.
        for (int i = 0; i < COLOR_COUNT; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
