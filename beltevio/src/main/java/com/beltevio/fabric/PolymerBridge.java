/*
 * Static lookup table from core CustomItem objects to class_1792 items; updateMapping replaces any
 * earlier entry for the same item, and getPolymerItem returns null when no entry exists.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.CustomItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;

public class PolymerBridge {

    private static final Map<CustomItem, class_1792> ITEM_MAP = new HashMap<>();

    public static void updateMapping(CustomItem coreItem, class_1792 polymerItem) {
        ITEM_MAP.put(coreItem, polymerItem);
    }

    public static class_1792 getPolymerItem(CustomItem item) {
        return ITEM_MAP.get(item);
    }
}
