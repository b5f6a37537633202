/*
 * One item class serves every crack stage, and the stage is its only state. The client item is
 * always class_1802.field_8407, and the model id and custom model data change only with the stage.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.CustomModelDataCompat;

import eu.pb4.polymer.core.api.item.PolymerItem;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Polymer overlay items for the ten block crack stages (0–9), each shown to clients with a stage-specific model.
 */
public final class SquiddyCrackOverlayPolymerItem extends class_1792 implements PolymerItem {
    /**
     * Ten slots, one per stage 0–9, matching the clamp range in the constructor.
     */
    public static final class_1792[] ITEMS = new class_1792[10];

    private final int stage;

    public SquiddyCrackOverlayPolymerItem(class_1792.class_1793 settings, int stage0to9) {
        super(settings);
        // Out-of-range stages are clamped: -3 becomes 0 and 12 becomes 9.
        this.stage = Math.max(0, Math.min(9, stage0to9));
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return class_1802.field_8407;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        return FabricIdentifiers.id("squidserversitems", "item/crack_overlay_stage_" + stage);
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        // Stage-specific custom model data, with the item model set to the base item's own model.
        int cmd = 190900 + stage;
        // The stack is built fresh from class_1802.field_8407, so nothing on itemStack reaches the
        // client. Custom model data is 190900 plus the stage, for example 190904 for stage 4.
        class_1799 out = class_1802.field_8407.method_7854();
        out = CustomModelDataCompat.with(out, cmd);
        class_2960 vanillaModel = class_7923.field_41178.method_10221(class_1802.field_8407);
        out.method_57379(class_9334.field_54199, vanillaModel);
        return out;
    }

    public int stage0to9() {
        return stage;
    }
}
