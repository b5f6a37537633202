// Stand-in for Polymer's server-side item interface (not the real class): only what this mod calls.
package eu.pb4.polymer.core.api.item;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public interface PolymerItem {
    /** The vanilla item a client is sent in place of this one. */
    class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context);

    /** The item model the client stack carries; null keeps the vanilla item's own. */
    @Nullable
    default class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        return null;
    }

    /** The whole stack a client is sent for the server stack. */
    default class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        return PolymerItemUtils.createItemStack(itemStack, tooltipType, context);
    }

    /** Last say on the client stack that createItemStack built. */
    default void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, @Nullable PacketContext context) {
    }
}
