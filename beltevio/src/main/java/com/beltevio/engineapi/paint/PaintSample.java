package com.beltevio.engineapi.paint;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;

/**
 * One sampled brush point on a plank face, in that face's 0..127 pixels.
 */
public final class PaintSample {
    public final BlockPos3i pos;
    public final Face face;
    public final int x;
    public final int y;
    public final int radius;
    /** Map colour byte. */
    public final byte colorId;

    /**
     * Values are stored unchecked; keeping x and y within 0..127 is left to the caller.
     */
    public PaintSample(BlockPos3i pos, Face face, int x, int y, int radius, byte colorId) {
        this.pos = pos;
        this.face = face;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.colorId = colorId;
    }
}
