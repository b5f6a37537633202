/*
 * Describes one sword item per tier. Its id, model paths and vanilla reference are derived from
 * the wrapped SquiddySwordTier, and all instances share the same three visual variants.
 */
package com.beltevio.enginecore;

import com.beltevio.engineapi.MyPlayer;
import com.beltevio.engineapi.VariantTexturedItem;

import java.util.List;

public class SquiddySword implements VariantTexturedItem {

    public static final List<String> VARIANT_KEYS = List.of("squid", "royal", "paper");

    private final SquiddySwordTier tier;

    public SquiddySword(SquiddySwordTier tier) {
        this.tier = tier;
    }

    public SquiddySwordTier getTier() {
        return tier;
    }

    public String getId() {
        // For example, DIAMOND gives "squidserversitems:squiddy_diamond_sword".
        return "squidserversitems:squiddy_" + tier.pathSuffix() + "_sword";
    }

    public String getVanillaReferenceId() {
        return tier.vanillaItemId();
    }

    /** Mirrors the vanilla reference's creative-mode-tab category. */
    public String getCreativeTabId() {
        return "minecraft:combat";
    }

    public List<String> getVariantKeys() {
        return VARIANT_KEYS;
    }

    public String getPolymerItemModelPath(String variantKey) {
        // The variant key is appended as given, so NETHERITE with "squid" gives
        // "squidserversitems:item/squiddy_netherite_sword_squid".
        return "squidserversitems:item/squiddy_" + tier.pathSuffix() + "_sword_" + variantKey;
    }

    public void onInteract(MyPlayer player) {}
}
