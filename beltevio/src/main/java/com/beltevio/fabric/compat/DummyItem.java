/*
 * Minimal item with default item settings; its method_7843 override ignores the stack and world
 * and does nothing.
 */
package com.beltevio.fabric.compat;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public class DummyItem extends class_1792 {
    public DummyItem() {
        super(new class_1792.class_1793());
    }

    public void method_7843(class_1799 stack, class_1937 world) {
        // Intentionally empty
    }
}
