/*
 * Read-only accessors for the mining position and block-breaking progress fields of class_3225.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_2338;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3225.class)
public interface ServerPlayerInteractionManagerAccess {

	@Accessor("miningPos")
	class_2338 getMiningPos();

	@Accessor("blockBreakingProgress")
	int getBlockBreakingProgress();
}
