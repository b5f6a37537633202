/*
 * Registers display-only furnace items, one per variant key and lit state, and hands out stacks of
 * them for furnace item displays. registerAll fills ITEMS through registerOne. stack looks items
 * up in that table and, if the slot is still empty, builds a plain vanilla furnace stack carrying
 * the variant's custom model data and logs the fallback. Clients see each item as a vanilla
 * furnace, with custom model data and item model taken from the variant key and lit flag stored in
 * the instance.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyFurnace;
import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.compat.ItemSettingsCompat;

import eu.pb4.polymer.core.api.item.PolymerItem;

import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Display-only furnace item, one per variant and lit state. Clients see a vanilla furnace carrying the variant's
 * custom model data and item model.
 */
public final class SquiddyFurnaceDisplayPolymerItem extends class_1792 implements PolymerItem {

    /** [vk][lit ? 1 : 0]; may be null before {@link #registerAll()}. */
    public static final class_1792[][] ITEMS = new class_1792[4][2];

    /**
     * Fixed per registered item; getPolymerItemStack and getPolymerItemModel read these instead of
     * the stack's data.
     */
    private final String variantKey;
    private final boolean lit;

    private SquiddyFurnaceDisplayPolymerItem(class_1792.class_1793 settings, String variantKey, boolean lit) {
        super(settings);
        this.variantKey = variantKey;
        this.lit = lit;
    }

    public static void registerAll() {
        // Each variant gets an unlit item and then a lit one.
        for (String vk : SquiddyFurnace.VARIANT_KEYS) {
            registerOne(vk, false);
            registerOne(vk, true);
        }
    }

    private static void registerOne(String variantKey, boolean lit) {
        // The key is trimmed and lower-cased only for the table index, and unknown keys land in
        // slot 0. The registry path below uses the key as given.
        int vi = SquiddyFurnace.VARIANT_KEYS.indexOf(variantKey.trim().toLowerCase(Locale.ROOT));
        if (vi < 0) {
            vi = 0;
        }
        int li = lit ? 1 : 0;
        // An occupied slot ends the call, so a repeated registerAll, or a key that falls back to
        // an already filled slot 0, registers nothing new.
        if (ITEMS[vi][li] != null) {
            return;
        }
        // Example: key squid with lit true gives path furnace_display_squid_on; unlit drops the
        // _on.
        String path = "furnace_display_" + variantKey + (lit ? "_on" : "");
        class_2960 id = FabricIdentifiers.id("squidserversitems", path);
        // Registered in the item registry with a maximum stack size of 1.
        class_1792 item = class_2378.method_10230(
                class_7923.field_41178,
                id,
                new SquiddyFurnaceDisplayPolymerItem(
                        ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id),
                        variantKey,
                        lit));
        ITEMS[vi][li] = item;
    }

    public static class_1799 stack(String variantKey, boolean lit) {
        // A null key is looked up as an empty string; any key not in VARIANT_KEYS uses slot 0.
        String vk = variantKey != null ? variantKey.trim().toLowerCase(Locale.ROOT) : "";
        int vi = SquiddyFurnace.VARIANT_KEYS.indexOf(vk);
        if (vi < 0) {
            vi = 0;
        }
        int li = lit ? 1 : 0;
        // Slots stay empty until registerAll has run, which leads to the fallback below.
        class_1792 item = ITEMS[vi][li];
        if (item != null) {
            return new class_1799(item);
        }
        // The fallback builds the client look directly instead of returning an empty stack; the
        // model data still uses the raw variantKey.
        class_1799 s = class_1802.field_8732.method_7854();
        int cmd = FabricSquiddyModelData.furnace(variantKey, lit);
        s = CustomModelDataCompat.with(s, cmd);
        applyVanillaFurnaceItemModel(s);
        class_2960 vanillaModel = class_7923.field_41178.method_10221(class_1802.field_8732);
        FabricSquiddyMiningController.PolymerItemDispLog.warnAnomaly("furnaceDisplay.stackFallback", s, cmd,
                vanillaModel);
        FabricSquiddyMiningController.PolymerItemDispLog.sampleOut("furnaceDisplay.stackFallback", s, cmd,
                vanillaModel, 40);
        return s;
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return class_1802.field_8732;
    }

    @Override
    public class_1799 getPolymerItemStack(
            class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        // A fresh furnace stack is built on each call, so the input stack's count and components
        // are not carried over.
        int cmd = FabricSquiddyModelData.furnace(variantKey, lit);
        class_1799 s = class_1802.field_8732.method_7854();
        s = CustomModelDataCompat.with(s, cmd);
        applyVanillaFurnaceItemModel(s);
        class_2960 vanillaModel = class_7923.field_41178.method_10221(class_1802.field_8732);
        FabricSquiddyMiningController.PolymerItemDispLog.warnAnomaly("furnaceDisplay.getPolymerItemStack", s, cmd,
                vanillaModel);
        FabricSquiddyMiningController.PolymerItemDispLog.sampleOut("furnaceDisplay.getPolymerItemStack", s, cmd,
                vanillaModel, 40);
        return s;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        // The item model id follows the block item's naming scheme for this variant and lit flag.
        return SquiddyFurnacePolymerBlockItem.modelForVariantKey(variantKey, lit);
    }

    private static void applyVanillaFurnaceItemModel(class_1799 stack) {
        // Null or empty stacks are left untouched.
        if (stack == null || stack.method_7960()) {
            return;
        }
        stack.method_57379(class_9334.field_54199, class_7923.field_41178.method_10221(class_1802.field_8732));
    }
}
