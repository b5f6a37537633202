/*
 * Tests the paint tablet's geometry and colour rules. It checks that neighbour pixels translate to
 * the tablet's frame on all six faces, and that one stroke is fanned out to every block of its
 * plane near the segment. It also checks that only black paints without premium, and that the
 * premium message cooldown counts per player.
 */
package com.beltevio.enginecore.painttablet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;
import com.beltevio.engineapi.paint.DyeMapPalette;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PaintTabletStrokeRulesTest {

    private static String px(PaintTabletCoords.Pixel p) {
        return p.x + "," + p.y;
    }

    /**
     * A pixel hit on a neighbour, translated to the tablet, must land where the same world point
     * would be on the tablet's own face. Quarter fractions give whole pixels, so truncation plays no part.
     */
    @Test
    void neighbourPixelsTranslateAsTheFaceMapsThemOnEveryFace() {
        BlockPos3i tablet = BlockPos3i.of(0, 0, 0);
        for (Face face : Face.values()) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Only neighbours in the face's own plane are tried; the axis along the
                        // face's normal must be zero.
                        int normal = switch (face) {
                            case NORTH, SOUTH -> dz;
                            case EAST, WEST -> dx;
                            case UP, DOWN -> dy;
                        };
                        if (normal != 0) {
                            continue;
                        }
                        // The same in-block hit is placed on the neighbour, and the expected pixel
                        // is the hit with the block offset added to its fractions, that is, the
                        // same world point measured from the tablet.
                        PaintTabletCoords.Pixel local = PaintTabletCoords.hitFractionToFacePixels(face, 0.25, 0.5, 0.75);
                        PaintTabletCoords.Pixel onTablet = PaintTabletCoords.translateWorldPixelToTablet(
                                face, BlockPos3i.of(dx, dy, dz), tablet, local.x, local.y);
                        PaintTabletCoords.Pixel expected =
                                PaintTabletCoords.hitFractionToFacePixels(face, 0.25 + dx, 0.5 + dy, 0.75 + dz);
                        assertEquals(px(expected), px(onTablet), face + " from " + dx + "," + dy + "," + dz);
                    }
                }
            }
        }
    }

    @Test
    void strokeIsRoutedToEveryBlockOfItsPlaneNearTheSegment() {
        Map<String, String> seen = new TreeMap<>();
        // The callback gets each tablet position and the segment's two ends in that tablet's
        // pixels; the TreeMap keys them by position.
        PaintTabletStrokeRouting.forEachTabletInStrokePlane(Face.NORTH,
                BlockPos3i.of(0, 64, 0), BlockPos3i.of(1, 64, 0), 10, 64, 100, 64,
                (t, a, b) -> seen.put(t.x + "," + t.y + "," + t.z, px(a) + "->" + px(b)));
        // x -1..2 and y 63..65 in the plane z = 0.
        assertEquals(12, seen.size());
        assertTrue(seen.keySet().stream().allMatch(k -> k.endsWith(",0")));
        // North faces count x from the east, so the next block east starts 128 pixels lower.
        assertEquals("10,64->-28,64", seen.get("0,64,0"));
        // On the east block the start moves the other way: 10 + 128 = 138.
        assertEquals("138,64->100,64", seen.get("1,64,0"));
        // One block up, the same row is 64 + 128 = 192 pixels down that tablet's face.
        assertEquals("10,192->-28,192", seen.get("0,65,0"));
    }

    @Test
    void onlyBlackPaintsWithoutPremiumAndTheMessageIsThrottledPerPlayer() {
        // The red dye's map colour is taken from the palette, so the test does not rely on its
        // number.
        byte red = DyeMapPalette.fromItemId("minecraft:red_dye");
        assertTrue(PremiumPaintPolicy.strokeAllowed(false, (byte) 119));
        assertEquals((byte) 119, DyeMapPalette.fromItemId("minecraft:black_dye"));
        assertFalse(PremiumPaintPolicy.strokeAllowed(false, red));
        assertTrue(PremiumPaintPolicy.strokeAllowed(true, red));

        PremiumPaintMessageCooldown cooldown = new PremiumPaintMessageCooldown(60_000L);
        UUID a = UUID.randomUUID();
        // The first notice for a player passes, and a second within the 60-second window is held
        // back.
        assertTrue(cooldown.tryNotify(a));
        assertFalse(cooldown.tryNotify(a));
        // A different player has their own window, so their first notice still passes.
        assertTrue(cooldown.tryNotify(UUID.randomUUID()));
        PremiumPaintMessageCooldown none = new PremiumPaintMessageCooldown(0L);
        // With a zero window every call passes, even back to back for the same player.
        assertTrue(none.tryNotify(a) && none.tryNotify(a));
    }
}
