package com.beltevio.fabric.mixin;

import com.beltevio.fabric.PolymerSquiddyStackNormalize;
import com.beltevio.fabric.SquiddyVariantNbt;
import com.beltevio.fabric.SquiddyVariantSync;
import com.beltevio.fabric.compat.WorldClientCompat;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Normalizes and tags Squiddy stacks on item entities before a server player picks them up.
 */
@Mixin(class_1542.class)
public class ItemEntityMixin {

	/** {@code require = 0} lets a missing target name be skipped instead of failing the mixin. */
	@Inject(method = { "onPlayerCollision", "playerTouch" }, at = @At("HEAD"), require = 0)
	private void squidserversitems$tagSquiddyBeforePickup(class_1657 player, CallbackInfo ci) {
		if (WorldClientCompat.isClient(player) || !(player instanceof class_3222 sp)) {
			return;
		}
		// Mixin instances are the target type at runtime, so this double cast is the way to reach
		// the item entity.
		class_1542 self = (class_1542) (Object) this;
		class_1799 cur = self.method_6983();
		// The sync step may return a replacement; the entity's stack is only reassigned when the
		// reference differs.
		class_1799 normalized = SquiddyVariantSync.normalizeStackForPhysicalPickup(cur, sp);
		if (normalized != cur) {
			self.method_6979(normalized);
		}
		// Reads the stack again since it may have just been replaced.
		SquiddyVariantNbt.tagFromPickupIfNeeded(self.method_6983(), sp);
		PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(self.method_6983());
	}
}
