// Stand-in for packet-tweaker's packet context (not the real class): the player the packet being written is for, per thread.
package xyz.nucleoid.packettweaker;

import java.util.function.Supplier;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class PacketContext {
    private static final PacketContext NONE = new PacketContext(null);
    private static final ThreadLocal<PacketContext> CURRENT = ThreadLocal.withInitial(() -> NONE);

    @Nullable
    private final class_3222 player;

    private PacketContext(@Nullable class_3222 player) {
        this.player = player;
    }

    /** The context of the packet being written on this thread; one without a player outside any write. */
    public static PacketContext get() {
        return CURRENT.get();
    }

    /** Runs the work as a write of a packet for the player; a host wraps what it sends a player in this. */
    public static <T> T runWithContext(@Nullable class_3222 player, Supplier<T> work) {
        PacketContext previous = CURRENT.get();
        CURRENT.set(new PacketContext(player));
        try {
            return work.get();
        } finally {
            CURRENT.set(previous);
        }
    }

    @Nullable
    public class_3222 getPlayer() {
        return player;
    }
}
