/*
 * Reads and writes an integer through an item stack's class_9280 component stored under
 * class_9334.field_49637. with replaces the component with one whose float list holds the value.
 * get reads it back by trying the float list, then the integer list from comp_3357, then a
 * reflective scan of every list accessor, and returns the caller's default when none yields a
 * number.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

final class CustomModelDataCompatImpl1214 {
    private CustomModelDataCompatImpl1214() {
    }

    /**
     * Writes the value into the float list only, since the trailing int list holds tint colors;
     * e.g. 7 is stored as 7.0f. Null stack gives null.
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

        // An absent component yields the caller's default.
        class_9280 data = stack.method_58694(class_9334.field_49637);
        if (data == null) return defaultValue;

        try {
            // Prefer legacy float list when populated.
            List<Float> floats = data.comp_3354();
            if (floats != null && !floats.isEmpty()) {
                // The cast truncates toward zero: 7.9f gives 7 and -2.5f gives -2.
                return (int) floats.get(0).floatValue();
            }
        } catch (Throwable ignored) {
            // fall through
        }

        try {
            // Then the color list.
            List<Integer> colors = data.comp_3357();
            // This is tried only if the float list is null, empty or its accessor throws.
            if (colors != null && !colors.isEmpty()) {
                return colors.get(0);
            }
        } catch (Throwable ignored) {
            // fall through
        }

        // Reflection fallback: first element of any list-returning accessor.
        try {
            // Invokes every public zero-argument method returning a List and returns the first
            // element of the first non-empty list that is a number: Float is truncated, Integer is
            // returned as is, and other numbers go through intValue.
            for (Method method : data.getClass().getMethods()) {
                if (method.getParameterCount() != 0) continue;
                if (method.getReturnType() == void.class) continue;
                String name = method.getName();
                if ("equals".equals(name) || "hashCode".equals(name) || "toString".equals(name) || "getClass".equals(name)) continue;
                if (!List.class.isAssignableFrom(method.getReturnType())) continue;
                Object v = method.invoke(data);
                if (!(v instanceof List<?> list) || list.isEmpty()) continue;
                Object first = list.get(0);
                if (first instanceof Float f) return (int) f.floatValue();
                if (first instanceof Integer i) return i;
                if (first instanceof Number n) return n.intValue();
            }
            return defaultValue;
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }
}
