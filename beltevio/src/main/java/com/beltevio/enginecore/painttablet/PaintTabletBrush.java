/*
 * Caps brush radius at 10; smaller stack counts, including zero, pass through unchanged.
 */
package com.beltevio.enginecore.painttablet;

/**
 * 1 dye = radius 1, 10+ dye = radius 10.
 */
public final class PaintTabletBrush {
    private PaintTabletBrush() {
    }

    public static int radiusFromStackCount(int amount) {
        return amount >= 10 ? 10 : amount;
    }
}
