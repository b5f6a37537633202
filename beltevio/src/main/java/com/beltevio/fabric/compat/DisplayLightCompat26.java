package com.beltevio.fabric.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;

/**
 * Display entity light helpers, resolved reflectively.
 */
public final class DisplayLightCompat26 {
    private DisplayLightCompat26() {}

    private static volatile Constructor<?> BRIGHTNESS_CTOR;
    private static volatile Method BRIGHTNESS_PACK;
    private static volatile Method SET_BRIGHTNESS_OBJ;
    private static volatile Method SET_BRIGHTNESS_INT;
    private static volatile boolean LOOKED_UP;

    /**
     * Packed light sample: block light shifted up by 8 bits, sky light in the lower byte.
     * Returns {@link Integer#MIN_VALUE} if it cannot be sampled.
     */
    public static int packedBlockSkySample(ServerLevel world, BlockPos pos) {
        // Integer.MIN_VALUE cannot be a real sample because packed values are never negative, so
        // callers can test for it.
        if (world == null || pos == null) {
            return Integer.MIN_VALUE;
        }
        try {
            int block = world.getBrightness(LightLayer.BLOCK, pos);
            int sky = world.getBrightness(LightLayer.SKY, pos);
            // Shift binds tighter than &, and & tighter than |, so this is (block << 8) | (sky &
            // 0xFF). Example: block 12, sky 15 gives 3087.
            return block << 8 | sky & 0xFF;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Clears any explicit brightness override on the given display entities so they use world light
     * ({@code setBrightness(null)}, or {@code setBrightness(-1)} for int-based variants). The first non-null
     * element's concrete class drives reflection lookup for {@code setBrightness}.
     *
     * @param elements One or more display entities.
     */
    public static void applyBlockPositionLight(ServerLevel world, BlockPos pos, Object... elements) {
        if (world == null || pos == null || elements == null || elements.length == 0) {
            return;
        }
        try {
            // The unsynchronized check skips the lock once lookup has run; resolveMethods checks
            // again under the lock.
            if (!LOOKED_UP) {
                resolveMethods(elements);
            }

            for (Object e : elements) {
                if (e == null) continue;
                try {
                    if (SET_BRIGHTNESS_OBJ != null) {
                        // Wrapping null in an array passes one null argument instead of a null
                        // argument array.
                        SET_BRIGHTNESS_OBJ.invoke(e, new Object[] { null });
                    } else if (SET_BRIGHTNESS_INT != null) {
                        // Used only when no object-typed setBrightness was found.
                        SET_BRIGHTNESS_INT.invoke(e, -1);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static synchronized void resolveMethods(Object... elements) {
        if (LOOKED_UP) return;
        // The flag is set once lookup has finished, so a caller that skips the lock never sees it
        // before the methods are resolved; a finished lookup is never retried, even when it found
        // nothing. Methods stay bound to the class of the first call's first non-null element.
        try {
            Class<?> b = Class.forName("net.minecraft.util.Brightness");
            for (Constructor<?> c : b.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 2 && p[0] == int.class && p[1] == int.class) {
                    c.setAccessible(true);
                    BRIGHTNESS_CTOR = c;
                    break;
                }
            }
            try { BRIGHTNESS_PACK = b.getMethod("pack", int.class, int.class); }
            catch (Throwable ignored) {}
        } catch (Throwable ignored) {}

        Class<?> sample = null;
        for (Object e : elements) {
            if (e != null) { sample = e.getClass(); break; }
        }
        if (sample == null) return;
        try {
            for (Method m : sample.getMethods()) {
                if (!m.getName().equals("setBrightness") || m.getParameterCount() != 1) continue;
                Class<?> p = m.getParameterTypes()[0];
                // If several overloads match, the last one in getMethods order is kept.
                if (p == int.class || p == Integer.class) {
                    SET_BRIGHTNESS_INT = m;
                } else if (BRIGHTNESS_CTOR != null && p.isAssignableFrom(BRIGHTNESS_CTOR.getDeclaringClass())) {
                    SET_BRIGHTNESS_OBJ = m;
                }
            }
        } catch (Throwable ignored) {}
        LOOKED_UP = true;
    }
}
