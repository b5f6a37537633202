package com.beltevio.fabric.compat;

import java.lang.reflect.Method;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Cross-version relight helper intended for block state updates at runtime.
 * <p>
 * We rely on Mojang's lighting provider to recalculate sky/block light around the changed block.
 */
public final class LightEngineCompat {
    private LightEngineCompat() {
    }

    /**
     * Recalculate lighting for the changed block and its six neighbors (server side only).
     */
    public static void checkBlockAndNeighbors(class_1937 world, class_2338 pos) {
        if (world == null || pos == null) return;
        // Client worlds are skipped; relight runs only on the server.
        if (world.method_8608()) return;

        // Block position itself.
        check(world, pos);

        // Six neighbors: above, below, north, south, east, west.
        check(world, pos.method_10084());
        check(world, pos.method_10074());
        check(world, pos.method_10095());
        check(world, pos.method_10072());
        check(world, pos.method_10078());
        check(world, pos.method_10067());
    }

    /**
     * Does nothing; callers may depend on it existing.
     */
    public static void scheduleStabilizeRelight(class_1937 world, class_2338 pos) {
        // no-op
    }

    public static void tickRelightQueue() {
        // no-op
    }

    /**
     * Any failure, including a null chunk manager or provider, ends quietly without relighting
     * that position.
     */
    private static void check(class_1937 world, class_2338 pos) {
        try {
            // Prefer World#getLightingProvider() if it exists.
            Object lightingProvider;
            try {
                // Found by readable method names, so it only runs when the runtime keeps those
                // names.
                lightingProvider = world.getClass().getMethod("getLightingProvider").invoke(world);
            } catch (Throwable ignored) {
                // Fallback: ServerChunkManager.getLightingProvider().
                Object chunkManager = world.getClass().getMethod("getChunkManager").invoke(world);
                if (chunkManager == null) return;
                lightingProvider = chunkManager.getClass().getMethod("getLightingProvider").invoke(chunkManager);
            }
            if (lightingProvider == null) return;

            // LightingProvider.checkBlock(BlockPos)
            var m = lightingProvider.getClass().getMethod("checkBlock", class_2338.class);
            m.invoke(lightingProvider, pos);
        } catch (Throwable ignored) {
            // Never throw from compat helpers.
        }
    }
}
