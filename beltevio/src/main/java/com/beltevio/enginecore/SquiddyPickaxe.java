/*
 * Describes one pickaxe item per tier. Its id, model paths and vanilla reference come from the
 * wrapped SquiddyPickaxeTier, and all instances share the same three visual variants.
 */
package com.beltevio.enginecore;

import com.beltevio.engineapi.MyPlayer;
import com.beltevio.engineapi.VariantTexturedItem;

import java.util.List;

public class SquiddyPickaxe implements VariantTexturedItem {

    public static final List<String> VARIANT_KEYS = List.of("squid", "royal", "paper");

    private final SquiddyPickaxeTier tier;

    public SquiddyPickaxe(SquiddyPickaxeTier tier) {
        this.tier = tier;
    }

    public SquiddyPickaxeTier getTier() {
        return tier;
    }

    public String getId() {
        // For example, COPPER gives "squidserversitems:squiddy_copper_pickaxe".
        return "squidserversitems:squiddy_" + tier.pathSuffix() + "_pickaxe";
    }

    public String getVanillaReferenceId() {
        // A tier with a null vanilla id falls back to the iron pickaxe; the seven tiers shown all
        // declare one.
        return tier.vanillaItemId() != null ? tier.vanillaItemId() : "minecraft:iron_pickaxe";
    }

    /** Mirrors the vanilla reference's creative-mode-tab category. */
    public String getCreativeTabId() {
        return "minecraft:tools_and_utilities";
    }

    public List<String> getVariantKeys() {
        return VARIANT_KEYS;
    }

    public String getPolymerItemModelPath(String variantKey) {
        // The variant key is appended as given, so STONE with "royal" gives
        // "squidserversitems:item/squiddy_stone_pickaxe_royal".
        return "squidserversitems:item/squiddy_" + tier.pathSuffix() + "_pickaxe_" + variantKey;
    }

    public void onInteract(MyPlayer player) {}
}
