/*
 * Finds a MinecraftServer for a class_3222 by reflection. It first scans the player's public
 * no-arg methods whose return type is MinecraftServer or a subtype. Failing that, it runs the same
 * scan on the class_1937 the player exposes, but only when that is a class_3218. Every failed
 * lookup or invocation is swallowed, so callers get null rather than an exception.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Method;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Compatibility helper for obtaining a MinecraftServer off a class_3222.
 */
public final class ServerPlayerCompat {
    private ServerPlayerCompat() {}


    public static MinecraftServer getMinecraftServer(class_3222 player) {
        if (player == null) return null;
        // Any public no-arg method on the player returning a MinecraftServer
        try {
            // getMethods returns methods in no fixed order, so when several qualify, the first one
            // that yields a non-null MinecraftServer wins.
            for (Method m : player.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (MinecraftServer.class.isAssignableFrom(m.getReturnType())) {
                    // This inner catch skips a single throwing method and lets the scan go on,
                    // while the outer catch ends the whole scan.
                    try { Object o = m.invoke(player); if (o instanceof MinecraftServer ms) return ms; } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}

        // Try world -> server
        class_1937 w = tryGetWorld(player);
        // A null world, or one that is not a class_3218, goes straight to the null return.
        if (w instanceof class_3218 sw) {
            try {
                for (Method m : sw.getClass().getMethods()) {
                    if (m.getParameterCount() != 0) continue;
                    if (MinecraftServer.class.isAssignableFrom(m.getReturnType())) {
                        try { Object o = m.invoke(sw); if (o instanceof MinecraftServer ms) return ms; } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Returns the first class_1937 produced by any public no-arg player method typed as class_1937
     * or a subtype, or null.
     */
    private static class_1937 tryGetWorld(class_3222 player) {
        try {
            for (Method m : player.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (class_1937.class.isAssignableFrom(m.getReturnType())) {
                    try { Object o = m.invoke(player); if (o instanceof class_1937 world) return world; } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }
}
