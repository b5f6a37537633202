/*
 * Injects at the return of the static class_1714 updateResult, so SquiddyCraftingPreviewHooks runs
 * after vanilla has filled the result inventory. It runs only when the world is not client-side
 * and the player is a class_3222. require = 0 lets the injection be skipped if the target is
 * absent.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.SquiddyCraftingPreviewHooks;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1731;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8566;
import net.minecraft.class_8786;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1714.class)
public class CraftingScreenHandlerMixin {

	@Inject(method = "updateResult", at = @At("RETURN"), require = 0)
	private static void squidserversitems$variantOnCraftPreview(class_1703 handler, class_3218 world, class_1657 player,
			class_8566 craftingInventory, class_1731 resultInventory, class_8786<?> recipeEntry, CallbackInfo ci) {
		if (world.method_8608() || !(player instanceof class_3222 sp)) {
			return;
		}
		SquiddyCraftingPreviewHooks.afterCraftResultUpdated(sp, resultInventory, handler);
	}
}
