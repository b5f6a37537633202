package com.beltevio.fabric;

import net.minecraft.class_3218;
import net.minecraft.class_9209;

/**
 * Filled-map id allocation.
 */
public final class FabricMapIds {

    private FabricMapIds() {
    }

    /** Allocate a fresh filled-map id for {@code world}. */
    public static int allocate(class_3218 world) {
        // Each call allocates a new id from the world.
        class_9209 id = world.method_17889();
        return id.comp_2315();
    }
}
