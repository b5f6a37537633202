/*
 * Hooks getResourcePackProperties of the class_3176 server at HEAD. It hands the server and the
 * cancellable callback to the same ResourcePackMixinHooks handler used for MinecraftServer, which
 * can set the return value before vanilla runs.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.resourcepack.ResourcePackMixinHooks;

import java.util.Optional;

import net.minecraft.class_3176;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3176.class)
public abstract class MinecraftDedicatedServerResourcePackMixin {

	@Inject(
		method = "getResourcePackProperties",
		at = @At("HEAD"),
		cancellable = true,
		remap = true)
	private void squidserversitems$dedicated$getResourcePackProperties(
		CallbackInfoReturnable<Optional<?>> cir) {
		ResourcePackMixinHooks.onGetResourcePackPropertiesHead(
			(MinecraftServer) (Object) this, cir);
	}
}
