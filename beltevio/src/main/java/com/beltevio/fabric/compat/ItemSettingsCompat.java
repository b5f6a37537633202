/*
 * Sets an item registry key, built from field_41197 and the id, on item settings via method_63686;
 * a null settings or id returns the settings unchanged.
 */
package com.beltevio.fabric.compat;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ItemSettingsCompat {
    private ItemSettingsCompat() {
    }

    public static class_1792.class_1793 withId(class_1792.class_1793 settings, class_2960 id) {
        if (settings == null || id == null) {
            return settings;
        }
        return settings.method_63686(class_5321.method_29179(class_7924.field_41197, id));
    }
}
