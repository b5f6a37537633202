package com.beltevio.engineapi.paint;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;

/**
 * A line to draw on one face from (x0, y0) on the block at fromPos to (x1, y1) on the block at toPos.
 */
public final class PaintCommand {
    public final BlockPos3i fromPos;
    public final BlockPos3i toPos;
    public final Face face;
    public final int x0;
    public final int y0;
    public final int x1;
    public final int y1;
    public final int radius;
    /** Map colour byte. */
    public final byte colorId;

    /**
     * Values are stored as given with no range check, so the coordinates and the radius are
     * whatever the caller passed.
     */
    public PaintCommand(BlockPos3i fromPos, BlockPos3i toPos, Face face,
                        int x0, int y0, int x1, int y1, int radius, byte colorId) {
        this.fromPos = fromPos;
        this.toPos = toPos;
        this.face = face;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.radius = radius;
        this.colorId = colorId;
    }
}
