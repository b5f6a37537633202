package com.beltevio.fabric;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Remembers, while an item stack is written to a packet, which player it is written for, so names
 * and models built during the write can follow that player's equipped variants.
 */
public final class SquiddyPolymerSyncContext {

    /** The player bound by the outermost write on this thread. */
    private static final ThreadLocal<class_3222> VIEWER = new ThreadLocal<>();
    /** Writes can nest (a stack inside a stack); only the outermost binds and unbinds. */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private SquiddyPolymerSyncContext() {
    }

    /**
     * The given player, else the player the current stack write is for, else the player of the
     * packet being written (1.21 writes stacks where no write is bound), else null.
     */
    public static @Nullable class_3222 resolveViewer(@Nullable class_3222 given) {
        // A non-null argument always wins over any thread or packet state.
        if (given != null) {
            return given;
        }
        class_3222 bound = VIEWER.get();
        if (bound != null) {
            return bound;
        }
        PacketContext ctx = PacketContext.get();
        return ctx != null ? ctx.getPlayer() : null;
    }

    /**
     * Each call must be matched by afterWriteItemStack, also when the write throws. Otherwise the
     * depth stays above zero and later writes on this thread reuse the stale viewer.
     */
    public static void beforeWriteItemStack() {
        int d = DEPTH.get();
        if (d == 0) {
            PacketContext ctx = PacketContext.get();
            VIEWER.set(ctx != null ? ctx.getPlayer() : null);
        }
        DEPTH.set(d + 1);
    }

    public static void afterWriteItemStack() {
        // An unmatched call leaves d at zero or below and is treated as the end of the outermost
        // write.
        int d = DEPTH.get() - 1;
        // Removed rather than kept at zero, so nothing outlives the write on a pooled thread.
        if (d <= 0) {
            DEPTH.remove();
            VIEWER.remove();
        } else {
            DEPTH.set(d);
        }
    }
}
