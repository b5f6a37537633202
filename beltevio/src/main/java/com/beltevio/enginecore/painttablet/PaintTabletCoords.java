/*
 * Converts a ray hit on a block face into 0..128 pixel coordinates on that face, then shifts those
 * pixels into the frame of a nearby block in the same plane. Offsets are whole multiples of the
 * face size per block of distance, so results outside 0..127 land off the target block.
 */
package com.beltevio.enginecore.painttablet;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;

/**
 * Maps world-space raycast hits to a 128×128 tablet canvas.
 */
public final class PaintTabletCoords {
    public static final int FACE_SIZE = 128;

    private PaintTabletCoords() {
    }

    public static final class Pixel {
        public final int x;
        public final int y;

        public Pixel(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Convert pixel coordinates on an arbitrary block face into the coordinate system used
     * by the tablet block located at {@code tablet}.
     */
    public static Pixel translateWorldPixelToTablet(Face face, BlockPos3i globalHit, BlockPos3i tablet, int pixelX, int pixelY) {
        int deltaX = globalHit.x - tablet.x;
        int deltaY = globalHit.y - tablet.y;
        int deltaZ = globalHit.z - tablet.z;

        int outX = pixelX;
        // The vertical block offset shifts y for the four side faces; a hit one block above the
        // tablet with pixelY 10 gives -118.
        int outY = pixelY - (deltaY * FACE_SIZE);

        // Each face's horizontal offset sign follows the axis flip chosen for that face in
        // hitFractionToFacePixels.
        switch (face) {
            case NORTH -> outX -= (deltaX * FACE_SIZE);
            case SOUTH -> outX += (deltaX * FACE_SIZE);
            case WEST -> outX += (deltaZ * FACE_SIZE);
            case EAST -> outX -= (deltaZ * FACE_SIZE);
            case UP -> {
                outX += (deltaX * FACE_SIZE);
                // UP measures y along z, so it replaces the vertical shift with a z shift.
                outY = pixelY + (deltaZ * FACE_SIZE);
            }
            case DOWN -> {
                // DOWN keeps x and flips z in hitFractionToFacePixels, so x adds and z subtracts.
                outX += (deltaX * FACE_SIZE);
                outY = pixelY - (deltaZ * FACE_SIZE);
            }
            default -> {
            }
        }

        return new Pixel(outX, outY);
    }

    /**
     * Convert a face-local 0..1 “hit fraction” into tablet-local pixels.
     */
    public static Pixel hitFractionToFacePixels(Face face, double hx, double hy, double hz) {
        // A face that falls to the default case yields pixel (0,0).
        int px = 0;
        int py = 0;
        switch (face) {
            case NORTH -> {
                // The int cast truncates toward zero; NORTH with hx 0.25 gives px 96, and hx 0
                // gives 128, one past the last column.
                px = (int) ((1.0D - hx) * FACE_SIZE);
                py = (int) ((1.0D - hy) * FACE_SIZE);
            }
            case SOUTH -> {
                px = (int) (hx * FACE_SIZE);
                py = (int) ((1.0D - hy) * FACE_SIZE);
            }
            case WEST -> {
                px = (int) (hz * FACE_SIZE);
                py = (int) ((1.0D - hy) * FACE_SIZE);
            }
            case EAST -> {
                px = (int) ((1.0D - hz) * FACE_SIZE);
                py = (int) ((1.0D - hy) * FACE_SIZE);
            }
            case UP -> {
                px = (int) (hx * FACE_SIZE);
                py = (int) (hz * FACE_SIZE);
            }
            case DOWN -> {
                px = (int) (hx * FACE_SIZE);
                py = (int) ((1.0D - hz) * FACE_SIZE);
            }
            default -> {
            }
        }
        return new Pixel(px, py);
    }

}
