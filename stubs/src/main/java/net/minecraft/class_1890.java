// Stand-in for Minecraft's enchantment helper (not the real class): reads and writes a stack's enchantments.
package net.minecraft;

import java.util.Map;

public final class class_1890 {
    private class_1890() {
    }

    // The enchantments live in the stack's component map under this key.
    static final class_9331<class_9304> ENCHANTMENTS = new class_9331<>("minecraft:enchantments");
    private static final class_9304 NONE = new class_9304(Map.of());

    public static class_9304 method_57532(class_1799 stack) {
        class_9304 e = stack.method_58694(ENCHANTMENTS);
        return e != null ? e : NONE;
    }

    public static void method_57530(class_1799 stack, class_9304 enchantments) {
        // Even enchanted books use this key, unlike the real helper.
        stack.method_57379(ENCHANTMENTS, enchantments);
    }
}
