/*
 * Axe item for one tier, built on the server with the tier's tool material and fixed attack
 * values, while clients are sent the tier's vanilla axe. The client model id combines the tier's
 * path suffix with a variant key resolved from the stack and the viewing player. The display name
 * and the tags applied on crafting both come from SquiddyVariantNbt.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.fabric.variant.SquiddyVariantKeyResolver;

import eu.pb4.polymer.core.api.item.PolymerItem;
import eu.pb4.polymer.core.api.item.PolymerItemUtils;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9886;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Polymer axe: the server item uses the tier's tool material; clients receive the tier's vanilla axe with a Squiddy model.
 */
public class SquiddyAxePolymerItem extends class_1792 implements PolymerItem {
    private final SquiddyAxeTier tier;
    private final class_1792 vanillaAxe;

    public SquiddyAxePolymerItem(SquiddyAxeTier tier, class_1792.class_1793 settings) {
        // Passes 1 to method_7889, then the tier's tool material with 6.0 and -3.1 to
        // method_67190. toolMaterial is static because it runs inside the super call.
        super(settings.method_7889(1).method_67190(toolMaterial(tier), 6.0f, -3.1f));
        this.tier = tier;
        // Resolved once at construction from tier.vanillaItemId(), so every stack maps to the same
        // client item.
        this.vanillaAxe = class_7923.field_41178.method_63535(FabricIdentifiers.parse(tier.vanillaItemId()));
    }

    public SquiddyAxeTier getTier() {
        return tier;
    }

    private static class_9886 toolMaterial(SquiddyAxeTier tier) {
        return switch (tier) {
            case WOODEN -> class_9886.field_52585;
            case STONE -> class_9886.field_52586;
            case IRON -> class_9886.field_52587;
            case GOLD -> class_9886.field_52589;
            case DIAMOND -> class_9886.field_52588;
            case NETHERITE -> class_9886.field_52590;
            // COPPER reuses the IRON tool material constant.
            case COPPER -> class_9886.field_52587;
        };
    }

    /** No-op: models are resolved per stack via {@link #getPolymerItemModel}. */
    public static void registerAllModels() {
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return SquiddyVariantNbt.squiddyAxeDisplayName(stack, this);
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return vanillaAxe;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        // A null packet context gives resolveViewer a null player, and the variant key is resolved
        // from the stack and that viewer.
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(context != null ? context.getPlayer() : null);
        String key = SquiddyVariantKeyResolver.resolveAxeVariantKey(itemStack, viewer);
        // For example, a tier whose pathSuffix is "iron" with key "blue" gives
        // squidserversitems:item/squiddy_iron_axe_blue.
        return FabricIdentifiers.id("squidserversitems", "item/squiddy_" + tier.pathSuffix() + "_axe_" + key);
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        // Hands the whole client stack build to PolymerItemUtils.createItemStack with the same
        // arguments.
        return PolymerItemUtils.createItemStack(itemStack, tooltipType, context);
    }

    public void onCraft(class_1799 stack, class_1937 world, class_1657 player) {
        // Tags only when world.method_8608() is false and the crafter is a class_3222.
        if (!world.method_8608() && player instanceof class_3222 sp) {
            SquiddyVariantNbt.tagSquiddyAxeForPlayer(stack, sp);
        }
    }
}
