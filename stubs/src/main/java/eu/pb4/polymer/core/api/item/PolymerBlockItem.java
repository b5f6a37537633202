// Stand-in for Polymer's server-side block item (not the real class): only what this mod calls.
package eu.pb4.polymer.core.api.item;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class PolymerBlockItem extends class_1747 implements PolymerItem {
    private final class_1792 polymerItem;

    public PolymerBlockItem(class_2248 block, class_1792.class_1793 settings, class_1792 polymerItem) {
        super(block, settings);
        this.polymerItem = polymerItem;
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return polymerItem;
    }
}
