/*
 * Maps a horizontal facing to a fixed item-display yaw in quarter turns; null and any other facing
 * get 180, the same as field_11043.
 */
package com.beltevio.fabric;

import net.minecraft.class_2350;

import org.jetbrains.annotations.Nullable;

/**
 * Item-display yaw for placeable facades, by horizontal facing.
 */
public final class FabricSquiddyItemDisplayYaw {

    private FabricSquiddyItemDisplayYaw() {
    }

    public static float forHorizontalFacing(@Nullable class_2350 facing) {
        if (facing == null) {
            return 180f;
        }

        return switch (facing) {
            case field_11035 -> 0f;
            case field_11039 -> 90f;
            case field_11043 -> 180f;
            case field_11034 -> 270f;
            default -> 180f;
        };
    }
}
