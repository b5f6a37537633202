/*
 * Adds a public getRecipeRemainder to class_1799 that finds the item's remainder by reflection. It
 * returns the empty stack field_8037 when the stack is empty, the item is null, no remainder is
 * found or anything throws.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1799.class)
public abstract class ItemStackGetRecipeRemainderCompatMixin {

	public class_1799 getRecipeRemainder() {
		class_1799 self = (class_1799) (Object) this;
		if (self.method_7960()) {
			return class_1799.field_8037;
		}
		try {
			Object item = self.method_7909();
			if (item == null) {
				return class_1799.field_8037;
			}
			// Looked up reflectively since the item may not declare these methods; the runtime's
			// item methods carry intermediary names (method_7858 getRecipeRemainder,
			// method_7857 hasRecipeRemainder).
			try {
				// Tried first: a non-empty class_1799 result is returned as it is.
				Object rem = item.getClass().getMethod("method_7858").invoke(item);
				if (rem instanceof class_1799 stack && !stack.method_7960()) {
					return stack;
				}
			} catch (NoSuchMethodException ignored) {
			}
			try {
				Object has = item.getClass().getMethod("method_7857").invoke(item);
				if (!(has instanceof Boolean b) || !b) {
					return class_1799.field_8037;
				}
				// Reached only when method_7857 returns true. The result is cast to class_1792 and
				// wrapped in a new stack, and any exception falls to the outer catch.
				Object remItem = item.getClass().getMethod("method_7858").invoke(item);
				if (remItem != null) {
					return new class_1799((class_1792) remItem);
				}
			} catch (NoSuchMethodException ignored) {
			}
		} catch (Throwable ignored) {
		}
		return class_1799.field_8037;
	}
}
