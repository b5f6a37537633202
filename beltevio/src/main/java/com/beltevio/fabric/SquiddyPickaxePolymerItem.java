/*
 * Defines a tiered pickaxe item that clients see as a vanilla pickaxe with a per-variant item
 * model. The tier fixes both the tool material and the vanilla item sent to clients. The model id
 * is picked per stack and per viewing player through SquiddyVariantKeyResolver. onCraft tags a
 * crafted stack for the server player who made it, through SquiddyVariantNbt.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyPickaxeTier;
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

public class SquiddyPickaxePolymerItem extends class_1792 implements PolymerItem {

    private final SquiddyPickaxeTier tier;
    private final class_1792 vanillaPickaxe;

    public SquiddyPickaxePolymerItem(SquiddyPickaxeTier tier, class_1792.class_1793 settings) {
        // Stack size 1, plus pickaxe settings from the tier's material with attack damage 1.0 and
        // attack speed -2.8.
        super(settings.method_7889(1).method_66330(toolMaterial(tier), 1.0F, -2.8F));
        this.tier = tier;
        // A tier with no vanilla id is shown to clients as an iron pickaxe.
        String vid = tier.vanillaItemId() != null ? tier.vanillaItemId() : "minecraft:iron_pickaxe";
        this.vanillaPickaxe = class_7923.field_41178.method_63535(FabricIdentifiers.parse(vid));
    }

    public SquiddyPickaxeTier getTier() {
        return tier;
    }

    private static class_9886 toolMaterial(SquiddyPickaxeTier tier) {
        // The switch has a case for every tier constant, and COPPER reuses the same material as
        // IRON.
        return switch (tier) {
            case WOODEN -> class_9886.field_52585;
            case STONE -> class_9886.field_52586;
            case IRON -> class_9886.field_52587;
            case GOLD -> class_9886.field_52589;
            case DIAMOND -> class_9886.field_52588;
            case NETHERITE -> class_9886.field_52590;
            case COPPER -> class_9886.field_52587;
        };
    }

    public static void registerAllModels() {
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return SquiddyVariantNbt.squiddyPickaxeDisplayName(stack, this);
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return vanillaPickaxe;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        // A null context passes a null player to resolveViewer.
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(context != null ? context.getPlayer() : null);
        String key = SquiddyVariantKeyResolver.resolvePickaxeVariantKey(itemStack, viewer);
        // Example: pathSuffix iron and key squid give the path item/squiddy_iron_pickaxe_squid.
        return FabricIdentifiers.id("squidserversitems", "item/squiddy_" + tier.pathSuffix() + "_pickaxe_" + key);
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        // Builds the client stack through Polymer's default conversion.
        return PolymerItemUtils.createItemStack(itemStack, tooltipType, context);
    }

    public void onCraft(class_1799 stack, class_1937 world, class_1657 player) {
        // Tagging happens only on the server side and only for a server player.
        if (!world.method_8608() && player instanceof class_3222 sp) {
            SquiddyVariantNbt.tagSquiddyPickaxeForPlayer(stack, sp);
        }
    }
}
