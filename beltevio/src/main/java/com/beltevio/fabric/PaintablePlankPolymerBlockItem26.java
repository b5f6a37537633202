/*
 * Polymer block item whose display name is taken from the registry id of the block it places, not
 * from the item. When Polymer builds the client-facing stack, the count is copied from the server
 * stack, CUSTOM_DATA is removed through PolymerSquiddyStackNormalize26, and the same translated
 * name is set as the custom name.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.CustomNameCompat26;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Polymer block item for paintable planks. The client-side stack gets the block's translated name and
 * has its custom data stripped.
 */
public final class PaintablePlankPolymerBlockItem26 extends PolymerBlockItem {

    public PaintablePlankPolymerBlockItem26(Block block, Item.Properties properties, Item visualItem) {
        super(block, properties, visualItem);
    }

    @Override
    public Component getName(ItemStack stack) {
        // A block registered as modid:oak_plank, for example, gives the key block.modid.oak_plank.
        Identifier id = BuiltInRegistries.BLOCK.getKey(getBlock());
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    /**
     * stack is the client-facing copy and itemStack the real one. A failure part way through
     * leaves the earlier changes in place and is not propagated.
     */
    @Override
    public void modifyBasePolymerItemStack(ItemStack stack, ItemStack itemStack, @Nullable PacketContext context, HolderLookup.Provider lookup) {
        try {
            if (stack == null) return;
            // The count copy is guarded on its own, so a failure there still lets the strip and
            // rename run.
            try {
                if (itemStack != null) stack.setCount(itemStack.getCount());
            } catch (Throwable ignored) {
            }
            PolymerSquiddyStackNormalize26.stripPolymerMergeNoiseFromStack(stack);
            Identifier id = BuiltInRegistries.BLOCK.getKey(getBlock());
            CustomNameCompat26.set(stack, Component.translatable("block." + id.getNamespace() + "." + id.getPath()));
        } catch (Throwable ignored) {
        }
    }
}
