/*
 * Server armor item for one tier and slot, shown to clients through Polymer as the matching
 * vanilla armor item with a Squiddy model. The constructor fixes the stack count at 1 and picks a
 * vanilla material and equipment type from the tier and slot. The client model, display name and
 * crafting tags all depend on the stack's variant key. refreshEquippableIfNeeded rebuilds the
 * equippable component from the stack's stored visual key.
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
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8051;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class SquiddyArmorPolymerItem extends class_1792 implements PolymerItem {
    private final SquiddyArmorTier tier;
    private final SquiddyArmorSlot slot;
    private final class_1792 vanillaArmor;

    public SquiddyArmorPolymerItem(SquiddyArmorTier tier, SquiddyArmorSlot slot, class_1792.class_1793 settings) {
        // armorMaterial and equipmentType are static because they run inside the super call,
        // before tier and slot are assigned.
        super(settings.method_7889(1).method_66332(armorMaterial(tier), equipmentType(slot)));
        this.tier = tier;
        this.slot = slot;
        // Looked up once here, so getPolymerItem returns the same vanilla item for every stack of
        // this item.
        this.vanillaArmor = class_7923.field_41178.method_63535(FabricIdentifiers.parse(tier.vanillaItemId(slot)));
    }

    public SquiddyArmorTier getTier() {
        return tier;
    }

    public SquiddyArmorSlot getSlot() {
        return slot;
    }

    private static class_1741 armorMaterial(SquiddyArmorTier tier) {
        return switch (tier) {
            case LEATHER -> class_1740.field_7897;
            case CHAIN -> class_1740.field_7887;
            case IRON -> class_1740.field_7892;
            case GOLD -> class_1740.field_7895;
            case DIAMOND -> class_1740.field_7889;
            case NETHERITE -> class_1740.field_21977;
            // COPPER reuses the IRON material constant.
            case COPPER -> class_1740.field_7892;
        };
    }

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
        return vanillaArmor;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        // A null packet context gives resolveViewer a null player. The variant key is then
        // resolved from the stack and that viewer, and the model id is squidserversitems:item/
        // followed by the armor's asset basename for that key.
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(context != null ? context.getPlayer() : null);
        String key = SquiddyVariantKeyResolver.resolveArmorVariantKey(itemStack, viewer);
        SquiddyArmor armor = new SquiddyArmor(tier, slot);
        return FabricIdentifiers.id("squidserversitems", "item/" + armor.itemAssetBasename(key));
    }

    public void onCraft(class_1799 stack, class_1937 world, class_1657 player) {
        // Tagging happens only when world.method_8608() is false and the crafter is a class_3222.
        if (!world.method_8608() && player instanceof class_3222 sp) {
            SquiddyVariantNbt.tagSquiddyArmorForPlayer(stack, sp, this);
        }
    }

    public static void refreshEquippableIfNeeded(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        // Stacks of any other item are left alone.
        if (!(stack.method_7909() instanceof SquiddyArmorPolymerItem armorItem)) {
            return;
        }
        String vk = SquiddyVariantNbt.squiddyArmorVisualKey(stack);
        // A missing or blank visual key falls back to the first entry of
        // SquiddyArmor.VARIANT_KEYS, so the equippable asset id is always built from some key.
        if (vk == null || vk.isBlank()) {
            vk = SquiddyArmor.VARIANT_KEYS.get(0);
        }
        SquiddyArmor armor = new SquiddyArmor(armorItem.tier, armorItem.slot);
        SquiddyArmorEquippableCompat.apply(stack, armorItem.slot, armor.getEquipmentAssetId(vk));
    }
}
