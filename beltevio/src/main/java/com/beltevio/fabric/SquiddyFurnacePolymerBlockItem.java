/*
 * Defines the placeable furnace block item and how it appears to clients. The client receives a
 * vanilla furnace whose item model and custom model data are chosen from the variant key and lit
 * flag that SquiddyVariantNbt reads from each stack. The display name comes from the same helper.
 * modelForVariantKey builds the model id and is also used by the display-only furnace items.
 * Client stacks start from the superclass's polymer stack and are then adjusted by
 * PolymerSquiddyStackNormalize.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyFurnace;
import com.beltevio.fabric.compat.ItemSettingsCompat;

import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Furnace block item. Clients see {@link #CLIENT_DISGUISE_ITEM} with {@link #getPolymerCustomModelData} and
 * {@link #getPolymerItemModel} chosen per variant and lit state.
 *
 * <p>Display name comes from {@link com.beltevio.fabric.SquiddyVariantNbt#squiddyFurnaceDisplayName(net.minecraft.class_1799)}.
 */
public class SquiddyFurnacePolymerBlockItem extends PolymerBlockItem {

    /** Vanilla furnace shown to the client. */
    public static final class_1792 CLIENT_DISGUISE_ITEM = class_1802.field_8732;

    /** Counts item model lookups. */
    private static final AtomicInteger MODEL_LOOKUP_COUNT = new AtomicInteger(0);

    public static void registerPolymerModels() {
        // Model registration is handled entirely by FabricFurnacePolymerCmd.
        FabricFurnacePolymerCmd.registerPolymerModels();
    }

    /** Item model id for a furnace variant, with an {@code _on} suffix when lit. */
    public static class_2960 modelForVariantKey(String key, boolean lit) {
        // A null key falls back to squid, and other keys are trimmed and lower-cased. Example: ("
        // Squid ", true) gives path item/squiddy_furnace_squid_on.
        String suffix = key == null ? "squid" : key.trim().toLowerCase(Locale.ROOT);
        String path = "item/squiddy_furnace_" + suffix + (lit ? "_on" : "");
        return FabricIdentifiers.id("squidserversitems", path);
    }

    public static SquiddyFurnacePolymerBlockItem create(class_2248 fabricBlock, SquiddyFurnace furnace,
            class_2960 itemId) {
        // The item id is attached to the settings through ItemSettingsCompat, and the client sees
        // CLIENT_DISGUISE_ITEM.
        return new SquiddyFurnacePolymerBlockItem(fabricBlock,
                ItemSettingsCompat.withId(new class_1792.class_1793(), itemId), CLIENT_DISGUISE_ITEM);
    }

    public SquiddyFurnacePolymerBlockItem(class_2248 block, class_1792.class_1793 settings, class_1792 polymerItem) {
        super(block, settings, polymerItem);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return SquiddyVariantNbt.squiddyFurnaceDisplayName(stack);
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        // Variant key and lit flag come from the stack itself, so two stacks of this item can show
        // different models.
        String vk = SquiddyVariantNbt.squiddyFurnaceVisualKey(itemStack);
        boolean lit = SquiddyVariantNbt.squiddyFurnaceDisplayLit(itemStack);
        class_2960 model = modelForVariantKey(vk, lit);
        try {
            int n = MODEL_LOOKUP_COUNT.incrementAndGet();
            if (n % 80 != 0 && lit) {
            }
        } catch (Throwable e) {
        }
        return model;
    }

    public int getPolymerCustomModelData(class_1799 itemStack, @Nullable class_3222 player) {
        String vk = SquiddyVariantNbt.squiddyFurnaceVisualKey(itemStack);
        // Uses the same key and lit flag as getPolymerItemModel, so model data and item model stay
        // paired.
        return FabricFurnacePolymerCmd.cmdOrFallback(vk, SquiddyVariantNbt.squiddyFurnaceDisplayLit(itemStack));
    }

    @Override
    public class_1799 getPolymerItemStack(
            class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        return super.getPolymerItemStack(itemStack, tooltipType, context);
    }

    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, PacketContext context) {
        // Applied to the base client stack; PolymerSquiddyStackNormalize adjusts out using the
        // server-side stack.
        PolymerSquiddyStackNormalize.applyToPolymerBaseStack(out, stack);
    }
}
