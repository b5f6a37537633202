/*
 * Polymer block item for plank blocks whose display name always comes from its block, and whose
 * client-side base stack is rewritten by PolymerSquiddyStackNormalize.applyToPolymerBaseStack.
 */
package com.beltevio.fabric;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Base blockitem for paintable plank blocks; provides display name and normalizes the polymer client base stack.
 */
public final class PaintablePlankPolymerBlockItem extends PolymerBlockItem {
    public PaintablePlankPolymerBlockItem(class_2248 block, class_1792.class_1793 settings, class_1792 polymerItem) {
        super(block, settings, polymerItem);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // The stack argument is ignored: the block's registry id from field_41175 becomes a key
        // via FabricIdentifiers.blockTranslationKey, which is wrapped with method_43471.
        class_2960 blockId = class_7923.field_41175.method_10221(this.method_7711());
        return class_2561.method_43471(FabricIdentifiers.blockTranslationKey(blockId));
    }

    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
        PolymerSquiddyStackNormalize.applyToPolymerBaseStack(out, stack);
    }
}
