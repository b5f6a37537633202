/*
 * Represents a crafting table as both block and item, in one of three variants. The constructor
 * validates the variant key once, and the id and model path are then derived from that known
 * lowercase key. Interacting with the placed block opens the player's crafting screen, while item
 * interaction does nothing. BlockRegistry creates the three instances.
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
 * Squiddy crafting-table variants.
 */
public final class SquiddyCraftingTable implements CustomItem, CustomBlock, PolymerTexturedBlock {

    public static final List<String> SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS = List.of("squid", "royal", "paper");

    private final String variantKey;

    public SquiddyCraftingTable(String variantKey) {
        if (variantKey == null || variantKey.isBlank()) {
            throw new IllegalArgumentException("variantKey");
        }
        // Normalizes before checking, so " PAPER " is accepted and stored as "paper". A null or
        // blank key has already been rejected above with the bare message "variantKey".
        String k = variantKey.trim().toLowerCase(Locale.ROOT);
        if (!SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.contains(k)) {
            throw new IllegalArgumentException("Unknown squiddy crafting table variant: " + variantKey);
        }
        this.variantKey = k;
    }

    /** Lowercase variant key (squid, royal, paper). */
    public String variantKey() {
        return variantKey;
    }

    @Override
    public String getId() {
        return "squidserversitems:squiddy_crafting_table_" + variantKey;
    }

    public String getVanillaReferenceBlockId() {
        return "minecraft:crafting_table";
    }

    public String getVanillaReferenceId() {
        return "minecraft:crafting_table";
    }

    public String getCreativeTabId() {
        return "minecraft:functional_blocks";
    }

    public String getPolymerModelPath() {
        // The constructor admits only the three listed keys, so the default branch is reached only
        // if that list gains a key with no matching case here.
        return switch (variantKey) {
            case "squid" -> "squidserversitems:block/squiddy_crafting_table_squid";
            case "royal" -> "squidserversitems:block/squiddy_crafting_table_royal";
            case "paper" -> "squidserversitems:block/squiddy_crafting_table_paper";
            default -> throw new IllegalStateException(variantKey);
        };
    }

    public TexturedBlockModelType getPolymerModelType() {
        return TexturedBlockModelType.FULL_BLOCK;
    }

    public void onInteract(MyPlayer player) {}

    /**
     * Only the placed block opens the crafting screen; onInteract above leaves item use without
     * effect.
     */
    public void onBlockInteract(MyPlayer player) {
        player.openCraftingTable();
    }
}
