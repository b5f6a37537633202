/*
 * Makes sure an engine item stack carries the vanilla ENCHANTABLE component. The stack's registry
 * key leads to its CustomItem, the CustomItem's vanilla reference id gives a template item, and
 * that template's default component is copied onto the stack. Stacks that already have the
 * component, or that have no CustomItem, are left as they are, and any error is swallowed.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.CustomItem;
import com.beltevio.enginecore.InternalRegistry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantable;

import org.jetbrains.annotations.Nullable;

/**
 * Ensures Squiddy item stacks carry the vanilla {@code ENCHANTABLE} component, copied from their
 * vanilla reference item.
 */
public final class SquiddyToolComponents26 {
    private SquiddyToolComponents26() {
    }

    public static void ensureVanillaToolComponentsForEnchanting(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        try {
            // A component that is already present is never overwritten.
            if (stack.get(DataComponents.ENCHANTABLE) != null) {
                return;
            }
            CustomItem core = coreItemForStack(stack);
            if (core == null) {
                return;
            }
            Item fallback = resolveFallbackItem(core.getVanillaReferenceId());
            if (fallback == null) {
                return;
            }
            // This template stack exists only to read the reference item's default component, so a
            // count of 1 is enough.
            ItemStack template = new ItemStack(fallback, 1);
            Enchantable enchantable = template.get(DataComponents.ENCHANTABLE);
            if (enchantable != null) {
                stack.set(DataComponents.ENCHANTABLE, enchantable);
            }
        } catch (Throwable ignored) {
        }
    }

    @Nullable
    public static CustomItem coreItemForStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        Identifier rid = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (rid == null) {
            return null;
        }
        // Looks up the full id first. If that fails and the namespace differs, it retries under
        // squidserversitems with the same path, so "othermod:foo" falls back to
        // "squidserversitems:foo".
        CustomItem core = InternalRegistry.get(rid.toString());
        if (core != null) {
            return core;
        }
        if (!"squidserversitems".equals(rid.getNamespace())) {
            core = InternalRegistry.get("squidserversitems:" + rid.getPath());
        }
        return core;
    }

    private static Item resolveFallbackItem(@Nullable String vanillaItemId) {
        if (vanillaItemId == null || vanillaItemId.isBlank()) {
            // A blank or unparsable reference id, or one that resolves to AIR, falls back to the
            // diamond sword. Every engine item therefore gets some enchantable component.
            return Items.DIAMOND_SWORD;
        }
        try {
            Item found = BuiltInRegistries.ITEM.getValue(Identifier.parse(vanillaItemId));
            return found != null && found != Items.AIR ? found : Items.DIAMOND_SWORD;
        } catch (Throwable ignored) {
            return Items.DIAMOND_SWORD;
        }
    }
}
