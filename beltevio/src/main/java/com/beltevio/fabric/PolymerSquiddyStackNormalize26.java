/*
 * Removes the CUSTOM_DATA data component from item stacks without linking against it. The
 * component type is loaded by class and field name. Then the stack's public remove method that
 * takes that type is invoked, or, if there is none, a two-argument set with a null value. Only
 * normalizeStackableSquiddyServerStack filters by item; applyToPolymerBaseStack also copies the
 * count from the real stack first.
 */
package com.beltevio.fabric;

import java.lang.reflect.Method;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Removes the CUSTOM_DATA component from Squiddy item stacks via reflection.
 */
public final class PolymerSquiddyStackNormalize26 {

	private PolymerSquiddyStackNormalize26() {
	}

	/** Strips custom data from stackable Squiddy crafting table, furnace and paintable plank items. */
	public static void normalizeStackableSquiddyServerStack(@Nullable ItemStack stack) {
		if (stack == null || stack.isEmpty()) return;
		// Items with a maximum stack size of one are left alone, so unstackable items keep their
		// custom data.
		if (stack.getMaxStackSize() <= 1) return;
		Item item = stack.getItem();
		if (!(item instanceof SquiddyCraftingTablePolymerBlockItem)
				&& !(item instanceof SquiddyFurnacePolymerBlockItem)
				&& !(item instanceof PaintablePlankPolymerBlockItem26)) {
			return;
		}
		stripPolymerMergeNoiseFromStack(stack);
	}

	public static void stripPolymerMergeNoiseFromStack(@Nullable ItemStack stack) {
		// Unlike stripCustomDataOnly, this skips empty stacks.
		if (stack == null || stack.isEmpty()) return;
		tryRemoveDataComponent(stack, "net.minecraft.core.component.DataComponents", "CUSTOM_DATA");
	}

	public static void applyToPolymerBaseStack(@Nullable ItemStack baseStack, @Nullable ItemStack realStack) {
		if (baseStack == null) return;
		try {
			if (realStack != null) baseStack.setCount(realStack.getCount());
		} catch (Throwable ignored) {
		}
		stripCustomDataOnly(baseStack);
	}

	public static void stripCustomDataOnly(@Nullable ItemStack stack) {
		tryRemoveDataComponent(stack, "net.minecraft.core.component.DataComponents", "CUSTOM_DATA");
	}

	private static void tryRemoveDataComponent(
			@Nullable ItemStack stack,
			String dataComponentsClass,
			String fieldName) {
		if (stack == null) return;
		try {
			Class<?> dc = Class.forName(dataComponentsClass);
			Object type = dc.getField(fieldName).get(null);
			if (type == null) return;
			// getMethods lists only public methods, inherited ones included. The first remove
			// whose single parameter accepts the type is used, and returning there skips the set
			// fallback.
			for (Method m : stack.getClass().getMethods()) {
				if (!"remove".equals(m.getName())) continue;
				Class<?>[] p = m.getParameterTypes();
				if (p.length == 1 && p[0].isInstance(type)) {
					m.invoke(stack, type);
					return;
				}
			}
			// Fall back to setting the component to null.
			for (Method m : stack.getClass().getMethods()) {
				if (!"set".equals(m.getName())) continue;
				Class<?>[] p = m.getParameterTypes();
				// Uses the first public set whose first parameter accepts the type, and passes
				// null as the value.
				if (p.length == 2 && p[0].isInstance(type)) {
					m.invoke(stack, type, null);
					return;
				}
			}
		} catch (Throwable ignored) {
		}
	}
}
