/*
 * Sets and reads an integer model-data value on a stack through one component key, with
 * null-tolerant paths in both directions.
 */
package com.beltevio.fabric.compat;

import net.minecraft.class_1799;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

final class CustomModelDataCompatImpl1205 {
    private CustomModelDataCompatImpl1205() {
    }

    static class_1799 with(class_1799 stack, int customModelData) {
        if (stack == null) {
            return null;
        }
        // Mutates the given stack in place and returns that same instance, so callers may chain
        // it.
        stack.method_57379(class_9334.field_49637, new class_9280(customModelData));
        return stack;
    }

    static int get(class_1799 stack, int defaultValue) {
        if (stack == null) {
            return defaultValue;
        }
        class_9280 customModelData = stack.method_57824(class_9334.field_49637);
        if (customModelData == null) {
            return defaultValue;
        }
        return customModelData.comp_2382();
    }
}
