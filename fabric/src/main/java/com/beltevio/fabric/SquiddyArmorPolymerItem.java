/*
 * Defines one server-side armor item for each tier and slot pair, which Polymer shows to clients
 * as a matching vanilla counterpart. The constructor builds the item settings from the tier's
 * material and the slot's equipment type, and resolves the counterpart item from
 * tier.vanillaItemId(slot). When a stack is sent, getPolymerItem hands out that counterpart and
 * modifyBasePolymerItemStack adds a model value chosen from the tier, the slot and a variant key
 * worked out per viewer. The variant lives in the stack's own data through SquiddyVariantNbt:
 * onCraft writes it, method_7864 reads it for the name, and refreshEquippableIfNeeded reapplies
 * the equippable data from it.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.enginecore.SquiddyArmorSlot;
import com.beltevio.enginecore.SquiddyArmorTier;
import com.beltevio.fabric.variant.SquiddyVariantKeyResolver;

import eu.pb4.polymer.core.api.item.PolymerItem;

import net.minecraft.class_1657;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8051;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Registered vanilla-shaped armor per {@link SquiddyArmorTier} and {@link SquiddyArmorSlot}.
 */
public class SquiddyArmorPolymerItem extends class_1792 implements PolymerItem {
    private final SquiddyArmorTier tier;
    private final SquiddyArmorSlot slot;
    private final class_1792 vanillaArmor;

    public SquiddyArmorPolymerItem(SquiddyArmorTier tier, SquiddyArmorSlot slot, class_1792.class_1793 settings) {
        // settings.method_7889(1) is applied first, and those settings then go to the tier
        // material's method_63991 with the slot's type; the static helpers exist because nothing
        // can run before the super call.
        super(armorMaterial(tier).method_63991(settings.method_7889(1), equipmentType(slot)));
        this.tier = tier;
        this.slot = slot;
        class_2960 vid = FabricIdentifiers.parse(tier.vanillaItemId(slot));
        // The counterpart is resolved once per instance, so getPolymerItem and the id lookup in
        // modifyBasePolymerItemStack reuse the same object.
        this.vanillaArmor = class_7923.field_41178.method_63535(vid);
    }

    public SquiddyArmorTier getTier() {
        return tier;
    }

    public SquiddyArmorSlot getSlot() {
        return slot;
    }

    /**
     * COPPER reuses the same material constant as IRON. A switch expression with no default must
     * cover every enum constant, so adding a tier without a case here stops compilation.
     */
    private static class_1741 armorMaterial(SquiddyArmorTier tier) {
        return switch (tier) {
            case LEATHER -> class_1740.field_7897;
            case CHAIN -> class_1740.field_7887;
            case IRON -> class_1740.field_7892;
            case GOLD -> class_1740.field_7895;
            case DIAMOND -> class_1740.field_7889;
            case NETHERITE -> class_1740.field_21977;
            case COPPER -> class_1740.field_7892;
        };
    }

    /**
     * Exhaustive like armorMaterial, so every SquiddyArmorSlot constant needs a case.
     */
    private static class_8051 equipmentType(SquiddyArmorSlot slot) {
        return switch (slot) {
            case HELMET -> class_8051.field_41934;
            case CHESTPLATE -> class_8051.field_41935;
            case LEGGINGS -> class_8051.field_41936;
            case BOOTS -> class_8051.field_41937;
        };
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return SquiddyVariantNbt.squiddyArmorDisplayName(stack, this);
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        // Clients see the matching vanilla armor item.
        return vanillaArmor;
    }

    @Override
    public class_1799 getPolymerItemStack(class_1799 itemStack, class_1836 tooltipType, @Nullable PacketContext context) {
        // The base stack comes from Polymer's default, and the hook below is then called on that
        // copy so the model value is always layered on.
        class_1799 out = PolymerItem.super.getPolymerItemStack(itemStack, tooltipType, context);
        modifyBasePolymerItemStack(out, itemStack, context);
        return out;
    }

    @Override
    public void modifyBasePolymerItemStack(class_1799 out, class_1799 stack, @Nullable PacketContext context) {
        // A null context passes a null player to resolveViewer, which then decides the viewer on
        // its own.
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(
                context != null ? context.getPlayer() : null);
        // The key depends on both the stack and the viewer, so one server stack can look different
        // to different players.
        String key = SquiddyVariantKeyResolver.resolveArmorVariantKey(stack, viewer);
        // The counterpart's registry id is passed so that the model fix points at the item the
        // client actually receives.
        class_2960 id = class_7923.field_41178.method_10221(vanillaArmor);
        Polymer1213CmdToolStacks
                .applyCmdAndFixItemModel(out, FabricSquiddyModelData.armor(tier, slot, key), id);
    }

    public void onCraft(class_1799 stack, class_1937 world, class_1657 player) {
        // Tagging happens only when method_8608 is false and the player is a class_3222; otherwise
        // the stack is left as crafted.
        if (!world.method_8608() && player instanceof class_3222 sp) {
            SquiddyVariantNbt.tagSquiddyArmorForPlayer(stack, sp, this);
        }
    }

    /** Keeps the equippable component aligned with the stack's variant. */
    public static void refreshEquippableIfNeeded(class_1799 stack) {
        // Returns with no change for null, empty or non-squiddy-armor stacks.
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof SquiddyArmorPolymerItem armorItem)) {
            return;
        }
        String vk = SquiddyVariantNbt.squiddyArmorVisualKey(stack);
        // A missing or blank visual key falls back to the first entry of
        // SquiddyArmor.VARIANT_KEYS.
        if (vk == null || vk.isBlank()) {
            vk = SquiddyArmor.VARIANT_KEYS.get(0);
        }
        // A SquiddyArmor is built here only to turn the variant key into an equipment asset id.
        SquiddyArmor armor = new SquiddyArmor(armorItem.tier, armorItem.slot);
        SquiddyArmorEquippableCompat.apply(stack, armorItem.slot, armor.getEquipmentAssetId(vk));
    }
}
