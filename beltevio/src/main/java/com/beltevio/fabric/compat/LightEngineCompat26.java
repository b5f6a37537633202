/*
 * Asks the level's light engine to recheck a block and its six face neighbours, seven positions in
 * all; the other two public hooks do nothing.
 */
package com.beltevio.fabric.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Light recomputation hooks.
 */
public final class LightEngineCompat26 {
    private LightEngineCompat26() {}

    public static void checkBlockAndNeighbors(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return;
        check(level, pos);
        check(level, pos.above());
        check(level, pos.below());
        check(level, pos.north());
        check(level, pos.south());
        check(level, pos.east());
        check(level, pos.west());
    }

    /**
     * Currently a no-op.
     */
    public static void scheduleStabilizeRelight(ServerLevel level, BlockPos pos) {
    }

    /**
     * Currently a no-op.
     */
    public static void tick() {
    }

    /**
     * Each position is wrapped separately, so a failing check is swallowed and the remaining
     * positions are still checked.
     */
    private static void check(ServerLevel level, BlockPos pos) {
        try {
            level.getChunkSource().getLightEngine().checkBlock(pos);
        } catch (Throwable ignored) {
        }
    }
}
