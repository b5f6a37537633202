/*
 * Decides whether a player's world, or a given world, is client-side by looking members up by
 * name. The player's world comes from getEntityWorld, falling back to getWorld. The flag comes
 * from an isClient method, falling back to an isClient field. Each resolved member is stored in a
 * static cache and reused on later calls. Any failing step falls through to the next, and false is
 * returned when none yields a Boolean.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_1657;
import net.minecraft.class_1937;

/**
 * Reflection-based compatibility for class_1937 client check.
 * Looks up methods/fields by name and caches them once found.
 */
public final class WorldClientCompat {
    private WorldClientCompat() {}

    /**
     * These caches are volatile so a member stored by one thread is visible to others; threads
     * racing on the first call may each resolve and store it.
     */
    private static volatile Method playerGetEntityWorld; // getEntityWorld()
    private static volatile Method playerGetWorld;       // getWorld()
    private static volatile Method worldIsClientMethod;  // boolean isClient()
    private static volatile Field worldIsClientField;    // boolean isClient

    /**
     * Returns true if the player's world is client-side, using version-appropriate APIs when possible.
     */
    public static boolean isClient(class_1657 player) {
        if (player == null) return false;
        Object world = tryGetWorld(player);
        if (world == null) return false;

        // A null here means no usable method or no Boolean result, not false, so the field is
        // tried next.
        Boolean viaMethod = tryWorldIsClientMethod(world);
        if (viaMethod != null) return viaMethod;
        Boolean viaField = tryWorldIsClientField(world);
        if (viaField != null) return viaField;
        return false;
    }

    /** Returns true if the given world is client-side, using version-appropriate APIs when possible. */
    public static boolean isClient(class_1937 world) {
        if (world == null) return false;
        Boolean viaMethod = tryWorldIsClientMethod(world);
        if (viaMethod != null) return viaMethod;
        Boolean viaField = tryWorldIsClientField(world);
        if (viaField != null) return viaField;
        return false;
    }

    private static Object tryGetWorld(class_1657 player) {
        // Try getEntityWorld()
        try {
            Method m = playerGetEntityWorld;
            if (m == null) {
                // Lookup is on class_1657 itself, so the cached Method fits any player. A failed
                // lookup is not remembered, so it is repeated on every call.
                m = class_1657.class.getMethod("getEntityWorld");
                playerGetEntityWorld = m;
            }
            return m.invoke(player);
        } catch (Throwable ignored) {}
        // Fall back to getWorld()
        try {
            Method m = playerGetWorld;
            if (m == null) {
                m = class_1657.class.getMethod("getWorld");
                playerGetWorld = m;
            }
            return m.invoke(player);
        } catch (Throwable ignored) {}
        return null;
    }

    private static Boolean tryWorldIsClientMethod(Object world) {
        try {
            Method m = worldIsClientMethod;
            if (m == null) {
                // The method is resolved on the first world's runtime class and cached. A world of
                // an unrelated class later makes invoke throw, which returns null and sends the
                // caller on to the field.
                m = world.getClass().getMethod("isClient");
                worldIsClientMethod = m;
            }
            Object v = m.invoke(world);
            return v instanceof Boolean b ? b : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Boolean tryWorldIsClientField(Object world) {
        try {
            Field f = worldIsClientField;
            if (f == null) {
                try {
                    // Public fields, including inherited ones, are tried first. The
                    // getDeclaredField fallback sees only the runtime class, so a non-public field
                    // on a superclass is not found.
                    f = world.getClass().getField("isClient");
                } catch (NoSuchFieldException ignored) {
                    f = world.getClass().getDeclaredField("isClient");
                    f.setAccessible(true);
                }
                worldIsClientField = f;
            }
            // Field.get boxes a primitive boolean, so a boolean field reads back as a Boolean.
            Object v = f.get(world);
            return v instanceof Boolean b ? b : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
