/*
 * Defines a tiered sword item that clients see as the tier's vanilla sword with a variant-specific
 * item model. The constructor turns the tier into a tool material and sword settings.
 * getPolymerItemModel picks the model per stack and viewer through SquiddyVariantKeyResolver, and
 * onCraft tags a crafted stack for the server player who made it.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddySwordTier;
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

public class SquiddySwordPolymerItem extends class_1792 implements PolymerItem {

    private final SquiddySwordTier tier;
    private final class_1792 vanillaSword;

    public SquiddySwordPolymerItem(SquiddySwordTier tier, class_1792.class_1793 settings) {
        // Sword settings from the tier's material with attack damage 3.0 and attack speed -2.4.
        super(toolMaterial(tier).method_61662(settings, 3.0F, -2.4F));
        this.tier = tier;
        // Unlike the pickaxe, there is no default id here; vanillaItemId() alone names the client
        // item.
        this.vanillaSword = class_7923.field_41178.method_63535(FabricIdentifiers.parse(tier.vanillaItemId()));
    }

    public SquiddySwordTier getTier() {
        return tier;
    }

    private static class_9886 toolMaterial(SquiddySwordTier tier) {
        // Matches on the tier's name string: RUBY, TITANIUM and MITHRIL share one material, BRONZE
        // and COBALT another, and LEAD and SILVER a third. Every other name uses the default.
        return switch (tier.name()) {
            case "RUBY", "TITANIUM", "MITHRIL" -> class_9886.field_52590;
            case "BRONZE", "COBALT" -> class_9886.field_52587;
            case "LEAD", "SILVER" -> class_9886.field_52589;
            default -> class_9886.field_52588;
        };
    }

    public static void registerAllModels() {
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return SquiddyVariantNbt.squiddySwordDisplayName(stack, this);
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return vanillaSword;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        // A null context passes a null player to resolveViewer.
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(context != null ? context.getPlayer() : null);
        String key = SquiddyVariantKeyResolver.resolveSwordVariantKey(itemStack, viewer);
        // Same pattern as the pickaxe but with _sword_: pathSuffix ruby and key squid give
        // item/squiddy_ruby_sword_squid.
        return FabricIdentifiers.id("squidserversitems", "item/squiddy_" + tier.pathSuffix() + "_sword_" + key);
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        return PolymerItemUtils.createItemStack(itemStack, tooltipType, context);
    }

    public void onCraft(class_1799 stack, class_1937 world, class_1657 player) {
        // Only server-side crafts by a server player are tagged.
        if (!world.method_8608() && player instanceof class_3222 sp) {
            SquiddyVariantNbt.tagSquiddySwordForPlayer(stack, sp);
        }
    }
}
