/*
 * Lets Squiddy-backed blocks replace the particle burst a living entity spawns on landing. The
 * landed state and position are stashed at HEAD of fall and cleared at RETURN. This lets the
 * redirected spawnParticles call inside fall read them, and keeps both fields null outside a fall
 * call.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.FabricSquiddyFallLandParticles;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityFallSquiddyMixin {
	@Unique
	private class_2680 beltevio$fallLandBlockState;

	@Unique
	private class_2338 beltevio$fallLandBlockPos;

	@Inject(method = "fall", at = @At("HEAD"))
	private void beltevio$stashFallLandState(
		double heightDifference,
		boolean onGround,
		class_2680 landedState,
		class_2338 landedPosition,
		CallbackInfo ci) {
		this.beltevio$fallLandBlockState = landedState;
		this.beltevio$fallLandBlockPos = landedPosition;
	}

	@Inject(method = "fall", at = @At("RETURN"))
	private void beltevio$clearFallLandState(
		double heightDifference,
		boolean onGround,
		class_2680 landedState,
		class_2338 landedPosition,
		CallbackInfo ci) {
		this.beltevio$fallLandBlockState = null;
		this.beltevio$fallLandBlockPos = null;
	}

	/**
	 * require = 0 skips this redirect when no matching spawnParticles call is found in fall.
	 */
	@Redirect(
		method = "fall",
		require = 0,
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/server/world/ServerWorld;spawnParticles(Lnet/minecraft/particle/ParticleEffect;ZZDDDIDDDD)I"))
	private int beltevio$replaceSquiddyLandBurst(
		class_3218 world,
		class_2394 particle,
		boolean force,
		boolean alwaysShow,
		double x,
		double y,
		double z,
		int count,
		double dx,
		double dy,
		double dz,
		double speed) {
		class_2680 landed = this.beltevio$fallLandBlockState;
		// The block now at the landing position replaces the state passed to fall, but only when
		// it is Squiddy-backed. Otherwise the passed state is used.
		if (world != null && this.beltevio$fallLandBlockPos != null) {
			class_2680 at = world.method_8320(this.beltevio$fallLandBlockPos);
			if (FabricSquiddyFallLandParticles.isSquiddyBackedState(at)) {
				landed = at;
			}
		}
		if (FabricSquiddyFallLandParticles.tryReplaceLivingFallBurst(
			world,
			particle,
			x,
			y,
			z,
			count,
			dx,
			dy,
			dz,
			speed,
			landed)) {
			// Returning 0 means the vanilla burst never spawns. When the replacement declines, the
			// original call runs with unchanged arguments.
			return 0;
		}
		return world.method_14199(particle, force, alwaysShow, x, y, z, count, dx, dy, dz, speed);
	}
}
