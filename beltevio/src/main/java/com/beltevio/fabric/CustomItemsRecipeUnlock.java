package com.beltevio.fabric;

import com.beltevio.fabric.parity.RecipeBookUnlockService;

import net.minecraft.class_3222;

/**
 * Static-only facade; the private constructor blocks instantiation.
 */
public final class CustomItemsRecipeUnlock {

    private CustomItemsRecipeUnlock() {
    }

    /**
     * Unlocks all custom recipes in the player's recipe book via
     * {@link RecipeBookUnlockService#unlockAllFor}.
     */
    public static int unlockAllFor(class_3222 player) {
        // Returns whatever count the service reports.
        return RecipeBookUnlockService.unlockAllFor(player);
    }
}
