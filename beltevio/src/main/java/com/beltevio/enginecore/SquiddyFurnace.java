/*
 * Furnace counterpart of SquiddyCraftingTable. The constructor validates and lowercases the
 * variant key, and every id and model path is built from it. Interacting with the placed block
 * opens the furnace screen, while item interaction does nothing.
 */
package com.beltevio.enginecore;

import com.beltevio.engineapi.CustomBlock;
import com.beltevio.engineapi.CustomItem;
import com.beltevio.engineapi.MyPlayer;
import com.beltevio.engineapi.PolymerTexturedBlock;
import com.beltevio.engineapi.textures.TexturedBlockModelType;

import java.util.List;
import java.util.Locale;

/**
 * Squiddy furnace variants, shaped like {@link SquiddyCraftingTable}.
 */
public final class SquiddyFurnace implements CustomItem, CustomBlock, PolymerTexturedBlock {

    public static final List<String> VARIANT_KEYS = List.of("squid", "royal", "paper");

    private final String variantKey;

    public SquiddyFurnace(String variantKey) {
        if (variantKey == null || variantKey.isBlank()) {
            throw new IllegalArgumentException("variantKey");
        }
        // " Royal " is stored as "royal"; a key other than squid, royal or paper throws
        // IllegalArgumentException quoting the raw input.
        String k = variantKey.trim().toLowerCase(Locale.ROOT);
        if (!VARIANT_KEYS.contains(k)) {
            throw new IllegalArgumentException("Unknown squiddy furnace variant: " + variantKey);
        }
        this.variantKey = k;
    }

    /** Lowercase variant key (squid, royal, paper). */
    public String variantKey() {
        return variantKey;
    }

    @Override
    public String getId() {
        return "squidserversitems:squiddy_furnace_" + variantKey;
    }

    public String getVanillaReferenceBlockId() {
        return "minecraft:furnace";
    }

    public String getVanillaReferenceId() {
        return "minecraft:furnace";
    }

    public String getCreativeTabId() {
        return "minecraft:functional_blocks";
    }

    public void onInteract(MyPlayer player) {}

    public void onBlockInteract(MyPlayer player) {
        player.openFurnace();
    }

    public String getPolymerModelPath() {
        // Built by concatenation, so every key the constructor accepts maps to a path, e.g.
        // "squidserversitems:block/squiddy_furnace_royal".
        return "squidserversitems:block/squiddy_furnace_" + variantKey;
    }

    public String getPolymerModelPathOn() {
        // Adds "_on" to the normal path, e.g. "squidserversitems:block/squiddy_furnace_paper_on".
        return "squidserversitems:block/squiddy_furnace_" + variantKey + "_on";
    }

    public TexturedBlockModelType getPolymerModelType() {
        return TexturedBlockModelType.FULL_BLOCK;
    }
}
