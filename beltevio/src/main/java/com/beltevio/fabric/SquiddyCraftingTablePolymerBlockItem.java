/*
 * Block item for squiddy crafting tables. Its display name comes from SquiddyVariantNbt, and it
 * sends the model id fixed at construction. Before the client-facing base stack is sent, it is
 * normalized with PolymerSquiddyStackNormalize.
 */
package com.beltevio.fabric;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Inventory / hand item for squiddy crafting tables: variant display name and a per-variant polymer item model.
 */
public class SquiddyCraftingTablePolymerBlockItem extends PolymerBlockItem {

    public static final class_1792 CLIENT_DISGUISE_ITEM = class_1802.field_8465;

    private final class_2960 customModel;

    public SquiddyCraftingTablePolymerBlockItem(
            class_2248 block,
            class_1792.class_1793 settings,
            class_1792 polymerItem,
            class_2960 customModel
    ) {
        // polymerItem is the item clients see in place of this one; customModel is returned for
        // every stack of this item.
        super(block, settings, polymerItem);
        this.customModel = customModel;
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return SquiddyVariantNbt.squiddyCraftingTableDisplayName(stack);
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        return customModel;
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        return super.getPolymerItemStack(itemStack, tooltipType, context);
    }

    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
        // Applies the squiddy normalization to the client copy (out), using the server stack as
        // the source.
        PolymerSquiddyStackNormalize.applyToPolymerBaseStack(out, stack);
    }

    public static void registerPolymerModels() {
    }

    /** Model id for the given crafting table variant key. */
    public static class_2960 modelForVariantKey(String key) {
        return FabricIdentifiers.id("squidserversitems", "item/squiddy_crafting_table_item_" + key);
    }
}
