package com.beltevio.enginecore.map;

/**
 * Changed area of a map, bounds inclusive; a max below its min means nothing changed.
 */
public final class DirtyRect {
    public final int minX;
    public final int minY;
    public final int maxX;
    public final int maxY;

    public DirtyRect(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public boolean isEmpty() {
        return maxX < minX || maxY < minY;
    }

    public int width() {
        // With inclusive bounds, minX 0 and maxX 127 give width 128; an empty rect yields 0 or
        // less.
        return maxX - minX + 1;
    }

    public int height() {
        return maxY - minY + 1;
    }
}
