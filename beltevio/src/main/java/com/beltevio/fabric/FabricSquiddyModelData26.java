package com.beltevio.fabric;

import com.beltevio.engineapi.CustomItem;
import com.beltevio.enginecore.SquiddyAxe;
import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyPickaxe;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySword;
import com.beltevio.enginecore.SquiddySwordTier;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * CustomModelData scheme:
 * <ul>
 *   <li>Swords: base + (tier * 3) + variant index.</li>
 *   <li>Crafting table: base + 100 + variant index.</li>
 *   <li>Axes: base + 300 + (tier * 3) + variant index.</li>
 *   <li>Pickaxes: base + 400 + (tier * 3) + variant index.</li>
 *   <li>Furnace: base + 500 + (lit ? 3 : 0) + variant index.</li>
 * </ul>
 * Variant index: 0 = squid (default), 1 = royal, 2 = paper.
 */
public final class FabricSquiddyModelData26 {

    /** Base CustomModelData value. */
    private static final int BASE = 190_000;

    /** CustomModelData offsets for the crafting table and tools. */
    private static final int CRAFTING_TABLE_OFFSET = 100;
    private static final int AXE_OFFSET = 300;
    private static final int PICKAXE_OFFSET = 400;

    /** CustomModelData for furnace. */
    private static final int FURNACE_OFFSET = 500;

    private FabricSquiddyModelData26() {
    }

    public static int sword(SquiddySwordTier tier, String variantKey) {
        // Each tier owns three consecutive codes, one per variant; e.g. tier ordinal 2 with
        // "paper" gives 190000 + 6 + 2 = 190008.
        return BASE + (tier.ordinal() * 3) + variantIndex(variantKey);
    }

    public static int craftingTableItem(String variantKey) {
        return BASE + CRAFTING_TABLE_OFFSET + variantIndex(variantKey);
    }

    public static int axe(SquiddyAxeTier tier, String variantKey) {
        // Axe codes start at 190300, so sword tiers must stay below 100 codes (33 tiers) to keep
        // the bands apart.
        return BASE + AXE_OFFSET + (tier.ordinal() * 3) + variantIndex(variantKey);
    }

    public static int pickaxe(SquiddyPickaxeTier tier, String variantKey) {
        return BASE + PICKAXE_OFFSET + (tier.ordinal() * 3) + variantIndex(variantKey);
    }

    public static int furnace(String variantKey, boolean lit) {
        // Lit furnaces sit three codes above unlit ones, so lit "royal" is 190000 + 500 + 3 + 1 =
        // 190504.
        return BASE + FURNACE_OFFSET + (lit ? 3 : 0) + variantIndex(variantKey);
    }

    private static int variantIndex(String variantKey) {
        // Null, blank and unknown keys all fall back to the squid variant, index 0.
        if (variantKey == null) return 0;
        // The key is trimmed and lowercased with the ROOT locale, so " Royal " maps to 1 on any
        // system locale.
        return switch (variantKey.trim().toLowerCase(Locale.ROOT)) {
            case "royal" -> 1;
            case "paper" -> 2;
            default -> 0;
        };
    }

    /**
     * Reverse map for the sword, axe and pickaxe bands only. Returns null if not a tool skin code.
     */
    @Nullable
    public static String variantKeyFromToolCmdOrNull(int cmd, CustomItem coreItem) {
        // Anything outside 190000..190599 is rejected before the item type is checked; the
        // crafting table and furnace codes lie inside this range and are only ruled out by the
        // item checks below.
        if (cmd < BASE || cmd >= BASE + 600) {
            return null;
        }
        if (coreItem instanceof SquiddySword s) {
            return variantForTierBand(cmd, BASE, s.getTier().ordinal());
        }
        if (coreItem instanceof SquiddyAxe a) {
            return variantForTierBand(cmd, BASE + AXE_OFFSET, a.getTier().ordinal());
        }
        if (coreItem instanceof SquiddyPickaxe p) {
            return variantForTierBand(cmd, BASE + PICKAXE_OFFSET, p.getTier().ordinal());
        }
        return null;
    }

    @Nullable
    private static String variantForTierBand(int cmd, int bandBase, int tierOrdinal) {
        int lo = bandBase + tierOrdinal * 3;
        // Only the three codes of the item's own tier count; a code from another tier of the same
        // tool returns null.
        if (cmd < lo || cmd > lo + 2) {
            return null;
        }
        // Offset 0 maps back to "squid", which is the inverse of the default index in
        // variantIndex.
        return switch (cmd - lo) {
            case 1 -> "royal";
            case 2 -> "paper";
            default -> "squid";
        };
    }
}
