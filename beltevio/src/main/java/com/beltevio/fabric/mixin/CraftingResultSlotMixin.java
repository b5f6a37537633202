/*
 * Hooks the take handler of the class_1734 crafting result slot so a taken Squiddy output becomes
 * the taker's variant and carries traits from the tool it was made from. At HEAD the stack
 * argument is swapped by SquiddyCraftingTakeHooks. Then, on the server, the vanilla tool for the
 * item's tier is looked up in field_7870 and its traits are copied onto a Squiddy sword, axe or
 * pickaxe result. At TAIL, only for class_3222 players, the stack is tagged, then normalized, then
 * passed to the first-craft notice, in that order.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.FabricIdentifiers;
import com.beltevio.fabric.FabricSquiddyCraftIntro;
import com.beltevio.fabric.PolymerSquiddyStackNormalize;
import com.beltevio.fabric.SquiddyAxePolymerItem;
import com.beltevio.fabric.SquiddyCraftingTakeHooks;
import com.beltevio.fabric.SquiddyPickaxePolymerItem;
import com.beltevio.fabric.SquiddySwordCraftHelper;
import com.beltevio.fabric.SquiddySwordPolymerItem;
import com.beltevio.fabric.SquiddyVariantNbt;
import com.beltevio.fabric.compat.WorldClientCompat;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8566;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1734.class)
public abstract class CraftingResultSlotMixin {

	/**
	 * The class_8566 inventory shadowed from the slot, which findMatchingVanillaTool scans for the
	 * source tool.
	 */
	@Shadow private class_8566 field_7870;

	/**
	 * Runs at HEAD and replaces the stack argument, so the injectors below and the rest of the
	 * take see the taker's variant stack.
	 */
	@ModifyVariable(method = "onTakeItem", at = @At("HEAD"), argsOnly = true)
	private class_1799 squidserversitems$swapTakenCraftResultToVariant(class_1799 stack, class_1657 player) {
		return SquiddyCraftingTakeHooks.applyVariantToTakenCraftingOutput(stack, player);
	}

	@Inject(method = "onTakeItem", at = @At("HEAD"))
	private void squidserversitems$applySquiddySwordFromIngredients(class_1657 player, class_1799 stack, CallbackInfo ci) {
		// Trait copying runs only off the client, so a client-side take leaves the stack as it is.
		if (WorldClientCompat.isClient(player)) {
			return;
		}
		// Each tool branch returns after its own check, so at most one copy runs per take. When no
		// matching tool is in the inventory, the result keeps its own traits.
		if (stack.method_7909() instanceof SquiddySwordPolymerItem squiddyItem) {
			class_1799 source = findMatchingVanillaTool(field_7870, squiddyItem.getTier().vanillaItemId());
			if (!source.method_7960()) {
				SquiddySwordCraftHelper.copySwordTraitsOnto(source, stack);
			}
			return;
		}
		if (stack.method_7909() instanceof SquiddyAxePolymerItem axeItem) {
			class_1799 source = findMatchingVanillaTool(field_7870, axeItem.getTier().vanillaItemId());
			if (!source.method_7960()) {
				SquiddySwordCraftHelper.copySwordTraitsOnto(source, stack);
			}
			return;
		}
		if (stack.method_7909() instanceof SquiddyPickaxePolymerItem pickItem) {
			String vid = pickItem.getTier().vanillaItemId();
			// Only the pickaxe branch rejects a null or blank vanilla id before it is parsed.
			if (vid == null || vid.isBlank()) {
				return;
			}
			class_1799 source = findMatchingVanillaTool(field_7870, vid);
			if (!source.method_7960()) {
				SquiddySwordCraftHelper.copySwordTraitsOnto(source, stack);
			}
		}
	}

	@Inject(method = "onTakeItem", at = @At("TAIL"))
	private void squidserversitems$variantOnCraftTake(class_1657 player, class_1799 stack, CallbackInfo ci) {
		// The TAIL steps need a class_3222, so client-side and non-server players skip all three.
		if (WorldClientCompat.isClient(player) || !(player instanceof class_3222 sp)) {
			return;
		}
		SquiddyVariantNbt.tagCraftPreviewIfSquiddy(stack, sp);
		// Runs after tagging, so normalization sees the tagged stack, and the first-craft notice
		// then gets the normalized one.
		PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(stack);
		FabricSquiddyCraftIntro.tryNotifyFirstCraft(sp, stack);
	}

	private static class_1799 findMatchingVanillaTool(class_8566 inv, String vanillaItemId) {
		// Returns the first non-empty slot, in index order, whose item matches the registry entry
		// for vanillaItemId. Returns the empty stack field_8037 when no slot matches.
		class_1792 expected = class_7923.field_41178.method_63535(FabricIdentifiers.parse(vanillaItemId));
		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 s = inv.method_5438(i);
			if (!s.method_7960() && s.method_31574(expected)) {
				return s;
			}
		}
		return class_1799.field_8037;
	}
}
