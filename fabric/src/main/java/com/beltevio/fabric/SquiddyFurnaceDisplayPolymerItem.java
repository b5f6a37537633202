/*
 * Registers two inventory display items per furnace variant, one unlit and one lit, which reach
 * clients as field_8732 with a custom model data value from FabricFurnacePolymerCmd. The items are
 * kept in ITEMS, indexed by the key's position in SquiddyFurnace.VARIANT_KEYS and by the lit flag.
 * stack() looks up that table, treats unknown keys as the first variant, and if the slot was never
 * registered it builds a plain field_8732 stack carrying the same model value.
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

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Polymer-only inventory stacks for vanilla furnace (not the functional placeable item).
 */
public final class SquiddyFurnaceDisplayPolymerItem extends class_1792 implements PolymerItem {
    /**
     * Row is the variant index, column 0 is unlit and 1 is lit; variant indexes must stay below 4
     * to fit.
     */
    public static final class_1792[][] ITEMS = new class_1792[4][2];

    private final String variantKey;
    private final boolean lit;

    private SquiddyFurnaceDisplayPolymerItem(class_1792.class_1793 settings, String variantKey, boolean lit) {
        super(settings);
        this.variantKey = variantKey;
        this.lit = lit;
    }

    /** Registers an unlit and a lit display item for every furnace variant. */
    public static void registerAll() {
        for (String vk : SquiddyFurnace.VARIANT_KEYS) {
            registerOne(vk, false);
            registerOne(vk, true);
        }
    }

    private static void registerOne(String variantKey, boolean lit) {
        // A key not in the list maps to index 0, so it shares the first variant's slot and is
        // skipped if that slot is already filled.
        int variantIndex = SquiddyFurnace.VARIANT_KEYS.indexOf(variantKey.trim().toLowerCase(Locale.ROOT));
        if (variantIndex < 0) {
            variantIndex = 0;
        }
        int litIndex = lit ? 1 : 0;
        // This guard makes a repeated registerAll register nothing new.
        if (ITEMS[variantIndex][litIndex] != null) {
            return;
        }
        // The path uses the variantKey as given, not the trimmed lowercase form; for key "x" lit,
        // it is "furnace_display_x_on".
        String path = "furnace_display_" + variantKey + (lit ? "_on" : "");
        class_2960 id = FabricIdentifiers.id("squidserversitems", path);
        class_1792 item = class_2378.method_10230(
                class_7923.field_41178,
                id,
                new SquiddyFurnaceDisplayPolymerItem(
                        ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id),
                        variantKey,
                        lit
                )
        );
        ITEMS[variantIndex][litIndex] = item;
    }

    public static class_1799 stack(String variantKey, boolean lit) {
        // A null key becomes "", which is not found in the list and so maps to index 0.
        String vk = variantKey != null ? variantKey.trim().toLowerCase(Locale.ROOT) : "";
        int variantIndex = SquiddyFurnace.VARIANT_KEYS.indexOf(vk);
        if (variantIndex < 0) {
            variantIndex = 0;
        }
        int litIndex = lit ? 1 : 0;
        class_1792 item = ITEMS[variantIndex][litIndex];
        if (item != null) {
            return new class_1799(item);
        }
        // Reached when registerAll has not filled this slot; cmdOrFallback gets the raw
        // variantKey, which may be null.
        class_1799 vanilla = class_1802.field_8732.method_7854();
        return CustomModelDataCompat.with(vanilla, FabricFurnacePolymerCmd.cmdOrFallback(variantKey, lit));
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return class_1802.field_8732;
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        class_1799 out = PolymerItem.super.getPolymerItemStack(itemStack, tooltipType, context);
        modifyBasePolymerItemStack(out, itemStack, context);
        return out;
    }

    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, @Nullable PacketContext context) {
        // The same cmdOrFallback call as the fallback path in stack(), so registered and
        // unregistered display stacks carry the same model value.
        int cmd = FabricFurnacePolymerCmd.cmdOrFallback(variantKey, lit);
        Polymer1213CmdToolStacks.applyCmdAndFixItemModel(out, cmd, class_7923.field_41178.method_10221(class_1802.field_8732));
    }
}
