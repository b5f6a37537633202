package com.beltevio.enginecore;

import com.beltevio.engineapi.CustomItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static registry of the engine's items keyed by id, filled once in the static initializer below.
 * The host maps these exact objects to its items, so every lookup must return the same instance;
 * SquiddyItems.all() builds new tools on each call and is read only here.
 */
public final class InternalRegistry {

    /** Insertion-ordered, so the host registers items in a fixed order. */
    private static final Map<String, CustomItem> ITEMS = new LinkedHashMap<>();

    static {
        for (CustomItem item : SquiddyItems.all()) {
            // A later item with the same id replaces the earlier one but keeps the earlier one's
            // place in the order.
            ITEMS.put(item.getId(), item);
        }
        for (SquiddyArmorTier tier : SquiddyArmorTier.values()) {
            for (SquiddyArmorSlot slot : SquiddyArmorSlot.values()) {
                // There is one piece per tier and slot: 7 tiers times 4 slots gives 28 entries.
                SquiddyArmor armor = new SquiddyArmor(tier, slot);
                ITEMS.put(armor.getId(), armor);
            }
        }
    }

    private InternalRegistry() {}

    /**
     * Returns null when no item has this exact id; no normalization is applied.
     */
    public static CustomItem get(String id) {
        return ITEMS.get(id);
    }

    /**
     * Tools, the crafting tables and furnaces (which the host registers as blocks), and armor.
     */
    public static Iterable<CustomItem> all() {
        // Returns the map's values view; each iteration yields the same instances the host mapped.
        return ITEMS.values();
    }
}
