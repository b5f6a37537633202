/*
 * Accessor interface that exposes the player and output fields of class_4861 under prefixed method
 * names.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1731;
import net.minecraft.class_4861;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4861.class)
public interface ForgingScreenHandlerAccessor {

	@Accessor("player")
	class_1657 squidserversitems$forgePlayer();

	@Accessor("output")
	class_1731 squidserversitems$forgeOutput();
}
