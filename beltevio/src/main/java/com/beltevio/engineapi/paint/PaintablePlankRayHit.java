package com.beltevio.engineapi.paint;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;

/**
 * Where a view ray hit a paintable plank: the block, the face, and the hit point relative to the
 * block's corner (each 0..1).
 */
public record PaintablePlankRayHit(BlockPos3i blockPos, Face face, double hx, double hy, double hz) {
}
