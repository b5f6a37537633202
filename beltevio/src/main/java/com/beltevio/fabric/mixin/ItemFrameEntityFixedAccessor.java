/*
 * Adds a setter for the fixed field of class_1533. @Mutable allows the write even when the field
 * is final.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_1533;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1533.class)
public interface ItemFrameEntityFixedAccessor {
	@Mutable
	@Accessor("fixed")
	void squid$setFixed(boolean fixed);
}
