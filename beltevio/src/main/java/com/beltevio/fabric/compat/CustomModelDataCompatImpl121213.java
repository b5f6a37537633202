/*
 * Writes and reads an int on a stack under field_49637, wrapping it in a class_9280 on write. with
 * edits the given stack in place and returns that same stack.
 */
package com.beltevio.fabric.compat;

final class CustomModelDataCompatImpl121213 {

    private CustomModelDataCompatImpl121213() {
    }

    static net.minecraft.class_1799 with(net.minecraft.class_1799 stack, int customModelData) {
        if (stack == null) {
            return null;
        }
        stack.method_57379(net.minecraft.class_9334.field_49637, new net.minecraft.class_9280(customModelData));
        return stack;
    }

    static int get(net.minecraft.class_1799 stack, int defaultValue) {
        if (stack == null) {
            return defaultValue;
        }
        net.minecraft.class_9280 customModelData = stack.method_57824(net.minecraft.class_9334.field_49637);
        // A missing component gives defaultValue, just as a null stack does, so get(stack, 0)
        // returns 0 here.
        if (customModelData == null) {
            return defaultValue;
        }
        return customModelData.comp_2382();
    }
}
