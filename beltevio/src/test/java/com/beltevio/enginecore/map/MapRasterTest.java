/*
 * Tests the square-brush line rasteriser on a byte canvas indexed as y * width + x. The tests
 * check which cells it paints, the dirty rectangle it reports, how it clips at the canvas edges,
 * and that a draw changing no cell reports no update.
 */
package com.beltevio.enginecore.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MapRasterTest {

    private static final byte BLACK = 119;

    @Test
    void diagonalLineWithBrushMarksItsRect() {
        byte[] c = new byte[16 * 16];
        // A radius of 1 gives a 3x3 brush, so the rectangle is the endpoints' box (2..6, 2..4)
        // widened by one on every side: x 1..7 and y 1..5, which is width 7 and height 5.
        MapRaster.Result r = MapRaster.drawLineSquareBrush(c, 16, 16, 2, 2, 6, 4, 1, BLACK);
        assertTrue(r.updated);
        assertEquals(1, r.dirtyRect.minX);
        assertEquals(1, r.dirtyRect.minY);
        assertEquals(7, r.dirtyRect.width());
        assertEquals(5, r.dirtyRect.height());
        // Bresenham for dx=4, dy=2 passes (4,3); a 3x3 brush covers its neighbours.
        assertEquals(BLACK, c[3 * 16 + 4]);
        assertEquals(BLACK, c[5 * 16 + 7]);
        // Cell (1,5) is inside the dirty rectangle but off the brush's path, so the rectangle is a
        // bounding box, not exact coverage.
        assertEquals(0, c[5 * 16 + 1]);
        assertEquals(0, c[0]);
    }

    @Test
    void clipsAtEdgesAndReportsNothingWhenUnchanged() {
        byte[] c = new byte[8 * 8];
        // A radius-2 stamp at (0,0) would span -2..2; clipped to the canvas it leaves 0..2, a 3x3
        // rectangle starting at 0.
        MapRaster.Result corner = MapRaster.drawLineSquareBrush(c, 8, 8, 0, 0, 0, 0, 2, BLACK);
        assertEquals(0, corner.dirtyRect.minX);
        assertEquals(3, corner.dirtyRect.width());
        assertEquals(3, corner.dirtyRect.height());

        // A radius-0 line from (0,0) to (1,1) only touches cells already black from the corner
        // stamp, so nothing changes and the rectangle stays empty.
        MapRaster.Result again = MapRaster.drawLineSquareBrush(c, 8, 8, 0, 0, 1, 1, 0, BLACK);
        assertFalse(again.updated);
        assertTrue(again.dirtyRect.isEmpty());

        // Every point of this line lies outside the 8x8 canvas, so no cell can be written.
        MapRaster.Result offMap = MapRaster.drawLineSquareBrush(c, 8, 8, 20, 20, 30, 20, 1, (byte) 5);
        assertFalse(offMap.updated);
    }
}
