/*
 * Sets an item's custom display name and removes its item-name component. Each action first tries
 * a direct call and then, only if that throws, looks up the DataComponents field and a matching
 * ItemStack method reflectively. Null arguments and all failures are silently ignored.
 */
package com.beltevio.fabric.compat;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Naming helpers:
 * - set CUSTOM_NAME (display name)
 * - clear ITEM_NAME
 */
public final class CustomNameCompat26 {
    private CustomNameCompat26() {}

    public static void set(ItemStack stack, Component name) {
        if (stack == null || name == null) return;

        // Prefer direct call, but still guarded
        try {
            // A successful direct call returns, so reflection runs only after a throw, such as a
            // linkage error.
            stack.set(DataComponents.CUSTOM_NAME, name);
            return;
        } catch (Throwable ignored) {}

        // Fallback: reflection
        try {
            Class<?> dataComponents = Class.forName("net.minecraft.core.component.DataComponents");
            Object type = dataComponents.getField("CUSTOM_NAME").get(null);
            if (type == null) return;

            for (var m : stack.getClass().getMethods()) {
                if (!m.getName().equals("set")) continue;
                var p = m.getParameterTypes();
                // The value check accepts either the name's own class or Component, and the first
                // matching overload wins.
                if (p.length == 2 && p[0].isInstance(type) && (p[1].isAssignableFrom(name.getClass()) || p[1].isAssignableFrom(Component.class))) {
                    m.invoke(stack, type, name);
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }

    public static void clearItemName(ItemStack stack) {
        if (stack == null) return;

        // Prefer ItemStack.remove(type) if present
        try {
            // The reflective fallback runs only if this direct call throws.
            stack.remove(DataComponents.ITEM_NAME);
            return;
        } catch (Throwable ignored) {}

        // Fallback: reflective remove, or explicit null set
        tryRemoveComponent(stack, "ITEM_NAME");
    }

    // Best-effort generic remove/clear using DataComponents field + ItemStack.remove/set
    private static void tryRemoveComponent(ItemStack stack, String fieldName) {
        try {
            Class<?> dataComponents = Class.forName("net.minecraft.core.component.DataComponents");
            Object type = dataComponents.getField(fieldName).get(null);
            if (type == null) return;

            // ItemStack.remove(DataComponentType)
            for (var m : stack.getClass().getMethods()) {
                if (!m.getName().equals("remove")) continue;
                var p = m.getParameterTypes();
                // Removing is tried first: the first public one-argument remove that accepts the
                // type is called.
                if (p.length == 1 && p[0].isInstance(type)) {
                    m.invoke(stack, type);
                    return;
                }
            }

            // ItemStack.set(DataComponentType, null)
            for (var m : stack.getClass().getMethods()) {
                if (!m.getName().equals("set")) continue;
                var p = m.getParameterTypes();
                // Used only when no remove matched: the first two-argument set that accepts the
                // type is called with a null value.
                if (p.length == 2 && p[0].isInstance(type)) {
                    // If a null payload is rejected, the error is ignored.
                    m.invoke(stack, type, null);
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }
}
