package com.beltevio.enginecore.painttablet;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;

/**
 * Splits a stroke segment onto every tablet block in the stroke's face plane near the segment.
 */
public final class PaintTabletStrokeRouting {

    @FunctionalInterface
    public interface TabletStrokeSegment {
        void accept(BlockPos3i tabletBlockPos, PaintTabletCoords.Pixel start, PaintTabletCoords.Pixel end);
    }

    private PaintTabletStrokeRouting() {
    }

    /**
     * For each block in the tablet plane inside the endpoints' bounding box (grown by one block),
     * translate the endpoints into that block's face space and pass them to {@code segment}.
     */
    public static void forEachTabletInStrokePlane(
            Face face,
            BlockPos3i lastHit,
            BlockPos3i newHit,
            int lastPixelX,
            int lastPixelY,
            int newPixelX,
            int newPixelY,
            TabletStrokeSegment segment
    ) {
        // The plane comes from newHit only. A lastHit on another plane still gets translated
        // relative to that plane.
        int tabletPlane = switch (face) {
            case NORTH, SOUTH -> newHit.z;
            case EAST, WEST -> newHit.x;
            case UP, DOWN -> newHit.y;
        };

        // The one-block margin reaches neighbouring tablets that a wide brush near an edge may
        // overlap.
        int minX = Math.min(lastHit.x, newHit.x) - 1;
        int maxX = Math.max(lastHit.x, newHit.x) + 1;
        int minY = Math.min(lastHit.y, newHit.y) - 1;
        int maxY = Math.max(lastHit.y, newHit.y) + 1;
        int minZ = Math.min(lastHit.z, newHit.z) - 1;
        int maxZ = Math.max(lastHit.z, newHit.z) + 1;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Filtering cuts the 3D box down to the single block layer of the face.
                    boolean samePlane = switch (face) {
                        case NORTH, SOUTH -> z == tabletPlane;
                        case EAST, WEST -> x == tabletPlane;
                        case UP, DOWN -> y == tabletPlane;
                    };
                    if (!samePlane) {
                        continue;
                    }
                    // The callback fires for every block in the box whether or not a tablet is
                    // there. Pixels may fall outside 0..127, and the callback must clip them.
                    BlockPos3i tablet = BlockPos3i.of(x, y, z);
                    PaintTabletCoords.Pixel finalPos =
                            PaintTabletCoords.translateWorldPixelToTablet(face, newHit, tablet, newPixelX, newPixelY);
                    PaintTabletCoords.Pixel firstPos =
                            PaintTabletCoords.translateWorldPixelToTablet(face, lastHit, tablet, lastPixelX, lastPixelY);
                    segment.accept(tablet, firstPos, finalPos);
                }
            }
        }
    }
}
