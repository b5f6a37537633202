/*
 * Swaps the result of a server-side crafting action for the item variant the player has chosen in
 * AccountVariantService. There are two entry points. applyVariantToCraftingResult rewrites slot 0
 * of the result container while the recipe is being previewed. applyVariantToTakenCraftingOutput
 * returns a replacement stack when the output is taken. Both run the same chain: first a vanilla
 * tool, crafting table or furnace becomes its variant item, then an existing variant table or
 * furnace is matched to the current key, then AccountVariantService retags the stack, and finally
 * the enchantable component is added. Variant items are looked up by building a registry id from a
 * fixed prefix and the tier suffix or key, and resolveItem finds them through reflection.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySwordTier;
import com.beltevio.fabric.variant.AccountVariantService;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Hooks for vanilla crafting/furnace retagging.
 */
public final class SquiddyCraftingVariantHooks26 {
    private SquiddyCraftingVariantHooks26() {
    }

    public static void applyVariantToCraftingResult(Level level,
                                                    Player player,
                                                    ResultContainer resultContainer,
                                                    @Nullable CraftingContainer craftingInput) {
        // Nothing happens on the client; only the server rewrites results.
        if (level == null || level.isClientSide()) {
            return;
        }
        if (!(player instanceof ServerPlayer serverPlayer) || resultContainer == null) {
            return;
        }
        // Slot 0 holds the result, and an empty stack there means no recipe matches, so there is
        // nothing to swap.
        ItemStack out = resultContainer.getItem(0);
        if (out == null || out.isEmpty()) {
            return;
        }

        replaceVanillaToolOrBlockResultIfNeeded(serverPlayer, resultContainer, out);

        // The slot is read again because the step above may have put a new stack object there, and
        // the next step must see that stack, not the stale one.
        ItemStack replaced = resultContainer.getItem(0);
        // This second pass handles results that are already variant tables or furnaces. It brings
        // them in line with the player's current key, or reverts them to the vanilla block when no
        // key is set.
        replaceSquiddyCraftingOrFurnaceResultIfNeeded(serverPlayer, resultContainer, replaced);

        ItemStack preview = resultContainer.getItem(0);
        if (preview != null && !preview.isEmpty()) {
            AccountVariantService.CraftingPreviewRetag afterVariant =
                    AccountVariantService.retagSquiddyCraftingPreview(preview, serverPlayer);
            // The slot is written only when the service reports a new stack instance; otherwise
            // the stack already in the slot is kept.
            if (afterVariant.resultSlotInstanceChanged()) {
                resultContainer.setItem(0, afterVariant.stack());
            }
        }

        // The final read picks up whatever the earlier steps left in the slot. The trait copy and
        // enchantable steps set components on that same stack, so no setItem follows them.
        ItemStack afterReplace = resultContainer.getItem(0);
        if (afterReplace != null && !afterReplace.isEmpty()) {
            // With no grid there is no ingredient to take durability or enchantments from, so that
            // copy is skipped.
            if (craftingInput != null) {
                SquiddyToolCraftTraits26.copyMatchingIngredientOntoResult(afterReplace, craftingInput);
            }
            PolymerSquiddyStackNormalize26.normalizeStackableSquiddyServerStack(afterReplace);
            SquiddyToolComponents26.ensureVanillaToolComponentsForEnchanting(afterReplace);
        }
    }

    /**
     * Leaves the container untouched, and the caller must use the returned stack. Unlike the
     * preview path, it copies no ingredient traits, skips normalisation and always takes the
     * retagged stack whether or not the instance changed.
     */
    public static ItemStack applyVariantToTakenCraftingOutput(ItemStack stack, Player player) {
        if (stack == null || stack.isEmpty() || player == null || player.level().isClientSide()) {
            return stack;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return stack;
        }
        ItemStack replaced = stack;
        replaced = replaceVanillaToolOrBlockTakenIfNeeded(serverPlayer, replaced);
        replaced = replaceSquiddyCraftingOrFurnaceTakenIfNeeded(serverPlayer, replaced);
        AccountVariantService.CraftingPreviewRetag retagged =
                AccountVariantService.retagSquiddyCraftingPreview(replaced, serverPlayer);
        ItemStack out = retagged.stack();
        SquiddyToolComponents26.ensureVanillaToolComponentsForEnchanting(out);
        return out;
    }

    /**
     * Checks sword tiers, then axe tiers, then pickaxe tiers by comparing the result's registry id
     * string with each tier's vanilla id, and then checks for a crafting table and a furnace. The
     * first match decides the result and returns, even when no swap happens.
     */
    private static void replaceVanillaToolOrBlockResultIfNeeded(ServerPlayer player, ResultContainer resultContainer, ItemStack out) {
        if (player == null || resultContainer == null || out == null || out.isEmpty()) {
            return;
        }
        String outId = itemId(out);
        for (SquiddySwordTier tier : SquiddySwordTier.values()) {
            if (!tier.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE
                    .squiddySwordVariantKey(player.getUUID(), player.getName().getString());
            // Without a sword key the vanilla result stays. The key only gates the swap: the tool
            // id below is built from the tier suffix, so every non-blank key maps to the same
            // item.
            if (desired == null || desired.isBlank()) {
                return;
            }
            Item correct = resolveItem(FabricIdentifiers.engineRegistryId("squiddy_" + tier.pathSuffix() + "_sword"));
            // A null or AIR lookup, meaning the id is not registered, leaves the original stack.
            // So does a result that is already the variant item.
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                // Only the count carries over by construction. Damage, enchantments, name and
                // similar components are then copied from the vanilla stack.
                ItemStack variantOut = new ItemStack(correct, out.getCount());
                SquiddyToolCraftTraits26.copyToolTraitsOnto(out, variantOut);
                resultContainer.setItem(0, variantOut);
            }
            return;
        }
        for (SquiddyAxeTier tier : SquiddyAxeTier.values()) {
            if (!tier.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE
                    .squiddyAxeVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return;
            }
            Item correct = resolveItem(FabricIdentifiers.engineRegistryId("squiddy_" + tier.pathSuffix() + "_axe"));
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                ItemStack variantOut = new ItemStack(correct, out.getCount());
                SquiddyToolCraftTraits26.copyToolTraitsOnto(out, variantOut);
                resultContainer.setItem(0, variantOut);
            }
            return;
        }
        for (SquiddyPickaxeTier tier : SquiddyPickaxeTier.values()) {
            if (!tier.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE
                    .squiddyPickaxeVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return;
            }
            Item correct = resolveItem(FabricIdentifiers.engineRegistryId("squiddy_" + tier.pathSuffix() + "_pickaxe"));
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                ItemStack variantOut = new ItemStack(correct, out.getCount());
                SquiddyToolCraftTraits26.copyToolTraitsOnto(out, variantOut);
                resultContainer.setItem(0, variantOut);
            }
            return;
        }
        // For tables and furnaces the key is part of the id: a key "blue" resolves
        // squiddy_crafting_table_blue. Only the count is kept, and no traits are copied.
        if (out.is(Items.CRAFTING_TABLE)) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return;
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                resultContainer.setItem(0, new ItemStack(correct, out.getCount()));
            }
            return;
        }
        if (out.is(Items.FURNACE)) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return;
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                resultContainer.setItem(0, new ItemStack(correct, out.getCount()));
            }
        }
    }

    /**
     * Targets stacks whose item is already a variant table or furnace. Example: a result built as
     * a variant for key A, while the player's key is now B, is swapped for the B item. A blank key
     * turns it back into the plain vanilla block.
     */
    private static void replaceSquiddyCraftingOrFurnaceResultIfNeeded(ServerPlayer player,
                                                                      ResultContainer resultContainer,
                                                                      ItemStack out) {
        if (player == null || resultContainer == null || out == null || out.isEmpty()) {
            return;
        }
        if (out.getItem() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                resultContainer.setItem(0, new ItemStack(Items.CRAFTING_TABLE, out.getCount()));
                return;
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                resultContainer.setItem(0, new ItemStack(correct, out.getCount()));
            }
            return;
        }
        if (out.getItem() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                resultContainer.setItem(0, new ItemStack(Items.FURNACE, out.getCount()));
                return;
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                resultContainer.setItem(0, new ItemStack(correct, out.getCount()));
            }
        }
    }

    /**
     * Uses the same matching and id rules as replaceVanillaToolOrBlockResultIfNeeded, but returns
     * the chosen stack instead of writing the slot. A change to one of the two methods must be
     * mirrored in the other.
     */
    private static ItemStack replaceVanillaToolOrBlockTakenIfNeeded(ServerPlayer player, ItemStack out) {
        if (player == null || out == null || out.isEmpty()) {
            return out;
        }
        String outId = itemId(out);
        for (SquiddySwordTier tier : SquiddySwordTier.values()) {
            if (!tier.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE
                    .squiddySwordVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            Item correct = resolveItem(FabricIdentifiers.engineRegistryId("squiddy_" + tier.pathSuffix() + "_sword"));
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                ItemStack variantOut = new ItemStack(correct, out.getCount());
                SquiddyToolCraftTraits26.copyToolTraitsOnto(out, variantOut);
                return variantOut;
            }
            return out;
        }
        for (SquiddyAxeTier tier : SquiddyAxeTier.values()) {
            if (!tier.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE
                    .squiddyAxeVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            Item correct = resolveItem(FabricIdentifiers.engineRegistryId("squiddy_" + tier.pathSuffix() + "_axe"));
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                ItemStack variantOut = new ItemStack(correct, out.getCount());
                SquiddyToolCraftTraits26.copyToolTraitsOnto(out, variantOut);
                return variantOut;
            }
            return out;
        }
        for (SquiddyPickaxeTier tier : SquiddyPickaxeTier.values()) {
            if (!tier.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE
                    .squiddyPickaxeVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            Item correct = resolveItem(FabricIdentifiers.engineRegistryId("squiddy_" + tier.pathSuffix() + "_pickaxe"));
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                ItemStack variantOut = new ItemStack(correct, out.getCount());
                SquiddyToolCraftTraits26.copyToolTraitsOnto(out, variantOut);
                return variantOut;
            }
            return out;
        }
        if (out.is(Items.CRAFTING_TABLE)) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                return new ItemStack(correct, out.getCount());
            }
            return out;
        }
        if (out.is(Items.FURNACE)) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                return new ItemStack(correct, out.getCount());
            }
        }
        return out;
    }

    /**
     * Mirrors replaceSquiddyCraftingOrFurnaceResultIfNeeded for a taken stack: it returns the
     * vanilla block when the key is blank, and the matching variant when the key resolves.
     */
    private static ItemStack replaceSquiddyCraftingOrFurnaceTakenIfNeeded(ServerPlayer player, ItemStack out) {
        if (player == null || out == null || out.isEmpty()) {
            return out;
        }
        if (out.getItem() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return new ItemStack(Items.CRAFTING_TABLE, out.getCount());
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                return new ItemStack(correct, out.getCount());
            }
            return out;
        }
        if (out.getItem() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.getUUID(), player.getName().getString());
            if (desired == null || desired.isBlank()) {
                return new ItemStack(Items.FURNACE, out.getCount());
            }
            Item correct = resolveItem(
                    FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
            );
            if (correct != null && correct != Items.AIR && !out.is(correct)) {
                return new ItemStack(correct, out.getCount());
            }
        }
        return out;
    }

    /**
     * Gives the "namespace:path" form that is compared with each tier's vanillaItemId; a missing
     * key becomes the string "null", which matches no tier.
     */
    private static String itemId(ItemStack stack) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    @Nullable
    private static Item resolveItem(Identifier id) {
        // Tries getOptional(Identifier) first, then get(Identifier). In each case it accepts
        // either an Item directly or an object whose value() method returns an Item. Every failure
        // ends in null, so callers only need to check for null and AIR.
        if (id == null) {
            return null;
        }
        try {
            try {
                Method m = BuiltInRegistries.ITEM.getClass().getMethod("getOptional", Identifier.class);
                Object opt = m.invoke(BuiltInRegistries.ITEM, id);
                if (opt instanceof Optional<?> o) {
                    // An empty Optional gives null here, which returns null at once without trying
                    // get.
                    Object v = o.orElse(null);
                    if (v instanceof Item item) {
                        return item;
                    }
                    // The registry returned a wrapper instead of an Item, so value() is called to
                    // unwrap it.
                    if (v != null) {
                        try {
                            Method vm = v.getClass().getMethod("value");
                            Object vv = vm.invoke(v);
                            return vv instanceof Item item ? item : null;
                        } catch (Throwable ignored) {
                            return null;
                        }
                    }
                    return null;
                }
            } catch (NoSuchMethodException ignored) {
                // keep compatibility fallback
            }

            // Reached only when the registry class has no getOptional(Identifier) method.
            try {
                Method m = BuiltInRegistries.ITEM.getClass().getMethod("get", Identifier.class);
                Object v = m.invoke(BuiltInRegistries.ITEM, id);
                if (v instanceof Item item) {
                    return item;
                }
                if (v == null) {
                    return null;
                }
                try {
                    Method vm = v.getClass().getMethod("value");
                    Object vv = vm.invoke(v);
                    return vv instanceof Item item ? item : null;
                } catch (Throwable ignored) {
                    return null;
                }
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }
}
