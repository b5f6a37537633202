/*
 * Computes custom model data numbers as 190000 plus a per-kind offset, three slots per tier
 * ordinal and a variant index. Tiered kinds reserve default, royal and paper slots per tier. The
 * crafting table has just those three variants, furnaces add a lit block and a separate ice pair,
 * and armor is delegated to SquiddyArmor.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.enginecore.SquiddyArmorSlot;
import com.beltevio.enginecore.SquiddyArmorTier;
import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySwordTier;

import java.util.Locale;

/**
 * Custom model data numbers: 190000 swords, 190100 crafting table, 190300 axes, 190400 pickaxes, 190500 furnaces.
 */
public final class FabricSquiddyModelData {
    private static final int BASE = 190000;
    private static final int CRAFTING_TABLE_OFFSET = 100;
    private static final int AXE_OFFSET = 300;
    private static final int PICKAXE_OFFSET = 400;
    private static final int FURNACE_OFFSET = 500;

    private FabricSquiddyModelData() {
    }

    public static int sword(SquiddySwordTier tier, String variantKey) {
        // Swords have no offset. Tier ordinal 2 with "royal" gives 190000 + 6 + 1 = 190007.
        // Ordinals 0–32 stay below the crafting-table range starting at 190100.
        return BASE + tier.ordinal() * 3 + variantIndex(variantKey);
    }

    public static int craftingTableItem(String variantKey) {
        return BASE + CRAFTING_TABLE_OFFSET + variantIndex(variantKey);
    }

    public static int axe(SquiddyAxeTier tier, String variantKey) {
        // Axe tier ordinal 1 with "paper" gives 190300 + 3 + 2 = 190305.
        return BASE + AXE_OFFSET + tier.ordinal() * 3 + variantIndex(variantKey);
    }

    public static int pickaxe(SquiddyPickaxeTier tier, String variantKey) {
        return BASE + PICKAXE_OFFSET + tier.ordinal() * 3 + variantIndex(variantKey);
    }

    public static int furnace(String variantKey) {
        return furnace(variantKey, false);
    }

    public static int furnace(String variantKey, boolean lit) {
        // Ice uses 6 (unlit) / 7 (lit).
        if ("ice".equalsIgnoreCase(variantKey != null ? variantKey.trim() : "")) {
            return BASE + FURNACE_OFFSET + (lit ? 7 : 6);
        }
        // Unlit furnaces use 190500–190502 and lit ones 190503–190505, for default, royal and
        // paper; ice sits just above at 190506/190507.
        return BASE + FURNACE_OFFSET + (lit ? 3 : 0) + variantIndex(variantKey);
    }

    public static int armor(SquiddyArmorTier tier,
                            SquiddyArmorSlot slot,
                            String variantKey) {
        return SquiddyArmor.customModelData(tier, slot, variantKey);
    }

    private static int variantIndex(String variantKey) {
        if (variantKey == null) {
            return 0;
        }
        // Null, blank and unknown keys all map to index 0, the default variant slot.
        return switch (variantKey.trim().toLowerCase(Locale.ROOT)) {
            case "royal" -> 1;
            case "paper" -> 2;
            default -> 0;
        };
    }
}
