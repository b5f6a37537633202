/*
 * Hooks two resource-pack queries on MinecraftServer at HEAD. getResourcePackProperties goes to
 * the shared ResourcePackMixinHooks handler. requireResourcePack is forced to true only when the
 * resolved pack is marked required and has a SHA-1 hex string.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.resourcepack.FabricResourcePackResolver;
import com.beltevio.fabric.resourcepack.ResourcePackMixinHooks;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerResourcePackMixin {

	@Inject(
		method = "getResourcePackProperties",
		at = @At("HEAD"),
		cancellable = true,
		remap = true)
	private void squidserversitems$getResourcePackProperties(
		CallbackInfoReturnable<Optional<?>> cir) {
		ResourcePackMixinHooks.onGetResourcePackPropertiesHead((MinecraftServer) (Object) this, cir);
	}

	@Inject(method = "requireResourcePack", at = @At("HEAD"), cancellable = true, remap = true)
	private void squidserversitems$requireResourcePack(CallbackInfoReturnable<Boolean> cir) {
		FabricResourcePackResolver.Result resolved = FabricResourcePackResolver.resolve(
			(MinecraftServer) (Object) this);
		// When either condition fails, nothing is set and the vanilla method decides the result.
		if (resolved.required() && resolved.sha1Hex40() != null) {
			cir.setReturnValue(true);
		}
	}
}
