package com.beltevio.fabric;

import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_8104;

/**
 * Polymer item-display lighting for block-backed Squiddy models
 * ({@link ItemDisplayElement#setBrightness(class_8104)}).
 */
public final class FabricSquiddyDisplayLighting {

    private FabricSquiddyDisplayLighting() {
    }

    /** Clears the brightness override on every non-null display. */
    public static void applyBlockPositionLight(class_1937 world, class_2338 pos, ItemDisplayElement... displays) {
        if (world == null || pos == null || displays == null) {
            return;
        }

        // An exception partway through stops the loop, leaving later displays untouched.
        try {
            for (ItemDisplayElement d : displays) {
                if (d != null) {
                    d.setBrightness(null);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
