package com.beltevio.fabric.compat;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Stores a display-only lit flag in the stack's custom data component.
 */
public final class SquiddyVariantNbtImpl1205 {

    private SquiddyVariantNbtImpl1205() {
    }

    public static void setFurnaceDisplayLit(class_1799 stack, boolean lit) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        class_9279 existing = stack.method_57824(class_9334.field_49628);
        // Edits a copy of the existing custom data, or a fresh compound when none exists, so other
        // keys already on the stack are kept.
        class_2487 nbt = existing != null ? existing.method_57461() : new class_2487();
        if (lit) {
            nbt.method_10556("SquiddyFurDispLit", true);
        } else {
            // Removes the key instead of storing false, so an unlit stack carries no flag.
            nbt.method_10551("SquiddyFurDispLit");
        }
        // An empty compound clears the component, so an unlit stack without other data stays
        // equal to a plain stack of its item.
        stack.method_57379(class_9334.field_49628, nbt.method_33133() ? null : class_9279.method_57456(nbt));
    }

    public static boolean squiddyFurnaceDisplayLit(class_1799 stack) {
        // Null and empty stacks always read as unlit; a missing key also reads false.
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_9279 cd = stack.method_57824(class_9334.field_49628);
        if (cd == null) {
            return false;
        }
        return cd.method_57461().method_10577("SquiddyFurDispLit").orElse(false);
    }
}
