package com.beltevio.enginecore;

import com.beltevio.engineapi.CustomItem;
import com.beltevio.engineapi.MyPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Armor piece for one tier and slot, with id {@code squidserversitems:squiddy_<tier>_<slot>}; its
 * variant is stored per stack like the tools'.
 */
public record SquiddyArmor(SquiddyArmorTier tier, SquiddyArmorSlot slot) implements CustomItem {

    /**
     * Armor comes in paper and ice; paper, the first, is the default (the display name calls every
     * variant other than ice "Paper").
     */
    public static final List<String> VARIANT_KEYS = List.of("paper", "ice");

    /** Armor codes start at 190700, after the furnace band, and end below 190756. */
    private static final int CMD_BASE = 190700;

    /**
     * Every tier has the variants, so the check only turns away a missing tier.
     */
    public static boolean supportsEquippedVariants(SquiddyArmorTier tier) {
        return tier != null;
    }

    /**
     * Each tier takes eight codes, two per slot: iron (ordinal 2) boots (3) in ice give
     * 190700 + 16 + 6 + 1 = 190723; the last, copper boots in ice, is 190755.
     */
    public static int customModelData(SquiddyArmorTier tier, SquiddyArmorSlot slot, String variantKey) {
        // Only "ice" after trim and lowercase selects 1; null, blank or any other key falls back
        // to paper, 0.
        int v = variantKey != null && "ice".equals(variantKey.trim().toLowerCase(Locale.ROOT)) ? 1 : 0;
        // The ordinals feed the code directly, so reordering SquiddyArmorTier or SquiddyArmorSlot
        // changes every value.
        return CMD_BASE + tier.ordinal() * 8 + slot.ordinal() * 2 + v;
    }

    @Override
    public String getId() {
        // For example, GOLD with BOOTS gives squidserversitems:squiddy_golden_boots.
        return "squidserversitems:squiddy_" + tier.pathSuffix() + "_" + slot.pathSuffix();
    }

    @Override
    public String getVanillaReferenceId() {
        return tier.vanillaItemId(slot);
    }

    /** Vanilla armor sits in the combat tab. */
    @Override
    public String getCreativeTabId() {
        return "minecraft:combat";
    }

    /**
     * Item model and texture name, e.g. "squiddy_iron_helmet_ice"; the variant goes in unchecked.
     */
    public String itemAssetBasename(String variantKey) {
        // Unlike customModelData, the key is not trimmed or lowercased here.
        return "squiddy_" + tier.pathSuffix() + "_" + slot.pathSuffix() + "_" + variantKey;
    }

    /**
     * Equipment asset worn on the body, one per tier and variant since all four slots share it,
     * e.g. "squidserversitems:squiddy_iron_ice".
     */
    public String getEquipmentAssetId(String variantKey) {
        return "squidserversitems:squiddy_" + tier.pathSuffix() + "_" + variantKey;
    }

    @Override
    public void onInteract(MyPlayer player) {}
}
