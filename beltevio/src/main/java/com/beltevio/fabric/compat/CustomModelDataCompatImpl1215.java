/*
 * Stores an integer in an item stack's class_9280 component as a one-element float list and reads
 * it back reflectively. get invokes each public zero-argument method whose declared return type is
 * List and returns the head of the first non-empty list that is a Float, truncated, or an Integer,
 * falling back to the default.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

final class CustomModelDataCompatImpl1215 {
    private CustomModelDataCompatImpl1215() {
    }

    /**
     * Replaces any existing component and fills only the first list, so 7 becomes [7.0f]; a null
     * stack gives null.
     */
    static class_1799 with(class_1799 stack, int customModelData) {
        if (stack == null) return null;

        stack.method_57379(class_9334.field_49637, new class_9280(
                List.of((float) customModelData),
                List.of(),
                List.of(),
                List.of()
        ));

        return stack;
    }

    static int get(class_1799 stack, int defaultValue) {
        if (stack == null) return defaultValue;

        class_9280 data = stack.method_58694(class_9334.field_49637);
        if (data == null) return defaultValue;

        try {
            // Iterate available accessors reflectively to avoid mapping mismatches.
            for (Method method : data.getClass().getMethods()) {
                if (method.getParameterCount() != 0) continue;
                if (method.getReturnType() != List.class) continue;

                Object v = method.invoke(data);
                if (!(v instanceof List<?> list) || list.isEmpty()) continue;
                Object first = list.get(0);

                // Prefer float list.
                if (first instanceof Float f) return (int) f.floatValue();
                // A head of any other type skips to the next accessor; a throwing accessor ends
                // the scan with the default.
                if (first instanceof Integer i) return i;
            }
            return defaultValue;
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }
}
