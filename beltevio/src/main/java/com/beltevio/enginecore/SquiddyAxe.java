/*
 * Describes one axe item per tier. Its id, model paths and vanilla reference are derived from the
 * SquiddyAxeTier it wraps, and all instances share the same three visual variants.
 */
package com.beltevio.enginecore;

import com.beltevio.engineapi.MyPlayer;
import com.beltevio.engineapi.VariantTexturedItem;

import java.util.List;

public class SquiddyAxe implements VariantTexturedItem {

    public static final List<String> VARIANT_KEYS = List.of("squid", "royal", "paper");

    private final SquiddyAxeTier tier;

    public SquiddyAxe(SquiddyAxeTier tier) {
        this.tier = tier;
    }

    public SquiddyAxeTier getTier() {
        return tier;
    }

    public String getId() {
        // GOLD's suffix is "golden", so this gives "squidserversitems:squiddy_golden_axe".
        return "squidserversitems:squiddy_" + tier.pathSuffix() + "_axe";
    }

    public String getVanillaReferenceId() {
        return tier.vanillaItemId();
    }

    /** Mirrors the vanilla reference's creative-mode-tab category. */
    public String getCreativeTabId() {
        return "minecraft:tools_and_utilities";
    }

    public List<String> getVariantKeys() {
        return VARIANT_KEYS;
    }

    public String getPolymerItemModelPath(String variantKey) {
        // The variant key is appended as given, so IRON with "paper" gives
        // "squidserversitems:item/squiddy_iron_axe_paper".
        return "squidserversitems:item/squiddy_" + tier.pathSuffix() + "_axe_" + variantKey;
    }

    public void onInteract(MyPlayer player) {}
}
