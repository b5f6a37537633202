/*
 * Registers one display item per crafting table variant and builds the stacks sent to clients as
 * vanilla crafting tables. Items are registered only when CustomModelDataCompat reports the 1215
 * implementation. ITEMS holds them by variant index, and stack() uses a registered item when one
 * exists. Otherwise it builds the same client-shaped stack that getPolymerItemStack produces: a
 * crafting table carrying the variant's model data and its own registry id in the field_54199
 * component.
 */
package com.beltevio.fabric;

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
 * Hand-held crafting table display item, sent to clients as a vanilla {@code Items.CRAFTING_TABLE} with the variant's model data.
 * <p>
 * Items are only registered when the 1215 custom model data implementation is present; otherwise {@link #stack(String)}
 * falls back to a vanilla crafting table stack carrying the variant's custom model data.
 */
public final class SquiddyCraftingTableDisplayPolymerItem extends class_1792 implements PolymerItem {

    /**
     * Slots 0, 1 and 2 hold "squid", "royal" and "paper" as mapped by variantIndex; a slot stays
     * null until registerOne fills it.
     */
    public static final class_1792[] ITEMS = new class_1792[3];
    private final String variantKey;

    private SquiddyCraftingTableDisplayPolymerItem(class_1792.class_1793 settings, String variantKey) {
        super(settings);
        this.variantKey = variantKey;
    }

    public static void registerAll() {
        if (!CustomModelDataCompat.has1215Impl()) {
            return;
        }
        registerOne("squid");
        registerOne("royal");
        registerOne("paper");
    }

    /**
     * Calling this twice for the same key does nothing, because an already-filled slot returns
     * early. Every item stacks to at most 1.
     */
    private static void registerOne(String variantKey) {
        int vi = variantIndex(variantKey);
        if (ITEMS[vi] != null) {
            return;
        }
        String path = "crafting_table_display_" + variantKey;
        class_2960 id = FabricIdentifiers.id("squidserversitems", path);
        class_1792 item = class_2378.method_10230(class_7923.field_41178, id, new SquiddyCraftingTableDisplayPolymerItem(
                ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id),
                variantKey
        ));
        ITEMS[vi] = item;
    }

    public static class_1799 stack(String variantKey) {
        // The key is trimmed and lower-cased only for the index, so " Royal " finds slot 1; null
        // becomes "" and maps to slot 0.
        int vi = variantIndex(variantKey != null ? variantKey.trim().toLowerCase(Locale.ROOT) : "");
        class_1792 item = ITEMS[vi];
        if (item != null) {
            return new class_1799(item);
        }
        class_1799 vanilla = class_1802.field_8465.method_7854();
        // The fallback passes the raw, un-normalized key to the model data lookup.
        class_1799 out = CustomModelDataCompat.with(vanilla, FabricSquiddyModelData.craftingTableItem(variantKey));
        out.method_57379(class_9334.field_54199, class_7923.field_41178.method_10221(class_1802.field_8465));
        return out;
    }

    /**
     * Any key that is not "royal" or "paper", including unknown ones, maps to slot 0.
     */
    private static int variantIndex(String k) {
        return switch (k) {
            case "royal" -> 1;
            case "paper" -> 2;
            default -> 0;
        };
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return class_1802.field_8465;
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        // Clients get a fresh vanilla crafting table for every stack, so nothing from the server
        // stack is carried over.
        class_1799 out = class_1802.field_8465.method_7854();
        out = CustomModelDataCompat.with(out, FabricSquiddyModelData.craftingTableItem(variantKey));
        out.method_57379(class_9334.field_54199, class_7923.field_41178.method_10221(class_1802.field_8465));
        return out;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        return SquiddyCraftingTablePolymerBlockItem.modelForVariantKey(variantKey);
    }

}
