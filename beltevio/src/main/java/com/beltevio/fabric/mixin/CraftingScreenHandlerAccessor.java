/*
 * Mixin accessor interface exposing the target class's input, result and player fields as getters,
 * so other code can cast an instance and read them.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1714;
import net.minecraft.class_1731;
import net.minecraft.class_8566;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1714.class)
public interface CraftingScreenHandlerAccessor {
    @Accessor("input")
    class_8566 squidserversitems$getCraftingInput();

    @Accessor("result")
    class_1731 squidserversitems$getCraftingResult();

    @Accessor("player")
    class_1657 squidserversitems$getCraftingPlayer();
}
