/*
 * Carries a vanilla tool's state onto its engine-item counterpart.
 * copyMatchingIngredientOntoResult finds the result's CustomItem, takes the vanilla id of its
 * sword, axe or pickaxe tier, scans the crafting grid for that item and copies from the first slot
 * holding it. The crafting hooks call copyToolTraitsOnto directly when they swap a vanilla result
 * for a variant. Copying only sets the components that the source has; other components on the
 * target stay.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.CustomItem;
import com.beltevio.enginecore.SquiddyAxe;
import com.beltevio.enginecore.SquiddyPickaxe;
import com.beltevio.enginecore.SquiddySword;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jetbrains.annotations.Nullable;

/**
 * Copies durability, enchantments, custom data, name, repair cost, unbreakable and lore from a vanilla
 * ingredient stack onto a Squiddy crafting result.
 */
public final class SquiddyToolCraftTraits26 {
    private SquiddyToolCraftTraits26() {
    }

    /**
     * If a slot item matches this Squiddy id’s vanilla base, copy traits onto {@code result}.
     */
    public static void copyMatchingIngredientOntoResult(ItemStack result, @Nullable CraftingContainer grid) {
        if (grid == null || result == null || result.isEmpty()) {
            return;
        }
        CustomItem core = SquiddyToolComponents26.coreItemForStack(result);
        if (core == null) {
            return;
        }
        // Only sword, axe and pickaxe cores have a tier with a vanilla id. Any other engine item
        // returns here unchanged.
        String vanillaId = vanillaToolIdForCore(core);
        if (vanillaId == null || vanillaId.isBlank()) {
            return;
        }
        Item expected;
        try {
            expected = BuiltInRegistries.ITEM.getValue(Identifier.parse(vanillaId));
        } catch (Throwable ignored) {
            return;
        }
        if (expected == null) {
            return;
        }
        ItemStack source = ItemStack.EMPTY;
        // Slots are scanned in index order, and the first matching stack is the source: with
        // diamond swords in slots 2 and 5, slot 2 is used.
        for (int i = 0; i < grid.getContainerSize(); i++) {
            ItemStack s = grid.getItem(i);
            if (s == null || s.isEmpty()) {
                continue;
            }
            if (s.is(expected)) {
                source = s;
                break;
            }
        }
        if (source.isEmpty()) {
            return;
        }
        copyToolTraitsOnto(source, result);
    }

    @Nullable
    private static String vanillaToolIdForCore(CustomItem core) {
        if (core instanceof SquiddySword s) {
            return s.getTier().vanillaItemId();
        }
        if (core instanceof SquiddyAxe a) {
            return a.getTier().vanillaItemId();
        }
        if (core instanceof SquiddyPickaxe p) {
            return p.getTier().vanillaItemId();
        }
        return null;
    }

    public static void copyToolTraitsOnto(ItemStack from, ItemStack to) {
        if (from == null || to == null || from.isEmpty()) {
            return;
        }
        try {
            Integer dmg = from.get(DataComponents.DAMAGE);
            // A damage value of 0 is also copied, which overwrites any damage already on the
            // target.
            if (dmg != null) {
                to.set(DataComponents.DAMAGE, dmg);
            }
            ItemEnchantments ench = from.get(DataComponents.ENCHANTMENTS);
            // An empty enchantment set is not copied, so it cannot wipe the target's enchantments.
            if (ench != null && !ench.isEmpty()) {
                to.set(DataComponents.ENCHANTMENTS, ench);
            }
            // Each of these copies has its own try, so a failure on one component does not stop
            // the rest.
            copyIfPresent(from, to, DataComponents.CUSTOM_DATA);
            copyIfPresent(from, to, DataComponents.CUSTOM_NAME);
            copyIfPresent(from, to, DataComponents.REPAIR_COST);
            copyIfPresent(from, to, DataComponents.UNBREAKABLE);
            copyIfPresent(from, to, DataComponents.LORE);
        } catch (Throwable ignored) {
        }
    }

    private static <T> void copyIfPresent(ItemStack from, ItemStack to, DataComponentType<T> type) {
        if (from == null || to == null || type == null) {
            return;
        }
        try {
            T v = from.get(type);
            if (v != null) {
                to.set(type, v);
            }
        } catch (Throwable ignored) {
        }
    }
}
