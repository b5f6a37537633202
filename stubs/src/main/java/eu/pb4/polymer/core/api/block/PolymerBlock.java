// Stand-in for Polymer's server-side block interface (not the real class): only what this mod calls.
package eu.pb4.polymer.core.api.block;

import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public interface PolymerBlock {
    /** The block state a client is sent in place of this block's state. */
    class_2680 getPolymerBlockState(class_2680 state, @Nullable PacketContext context);
}
