/*
 * Gives static access to the WIDTH, HEIGHT and RESPONSE tracked-data keys of class_8150.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_2940;
import net.minecraft.class_8150;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes interaction entity tracked data keys.
 */
@Mixin(class_8150.class)
public interface InteractionEntityTrackedDataAccessor {

	@Accessor("WIDTH")
	static class_2940<Float> squid$widthKey() {
		// The body never runs: for static accessors, the mixin replaces it with the field read.
		throw new AssertionError();
	}

	@Accessor("HEIGHT")
	static class_2940<Float> squid$heightKey() {
		throw new AssertionError();
	}

	@Accessor("RESPONSE")
	static class_2940<Boolean> squid$responseKey() {
		throw new AssertionError();
	}
}
