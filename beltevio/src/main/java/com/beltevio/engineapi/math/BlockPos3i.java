package com.beltevio.engineapi.math;

/**
 * Integer block position, free of any host type.
 */
public final class BlockPos3i {
    public final int x;
    public final int y;
    public final int z;

    private BlockPos3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The fields are final, so a position never changes after of() returns it.
     */
    public static BlockPos3i of(int x, int y, int z) {
        return new BlockPos3i(x, y, z);
    }
}
