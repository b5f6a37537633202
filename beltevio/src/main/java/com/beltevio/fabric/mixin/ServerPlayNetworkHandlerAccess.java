package com.beltevio.fabric.mixin;

import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the player of the server play network handler. */
@Mixin(class_3244.class)
public interface ServerPlayNetworkHandlerAccess {
	/**
	 * Gives mixins access to the handler's player.
	 */
	@Accessor("player")
	class_3222 getPlayer();
}
