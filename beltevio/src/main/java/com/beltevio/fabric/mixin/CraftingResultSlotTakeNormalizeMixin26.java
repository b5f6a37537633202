/*
 * Hooks the crafting result slot's take handler. At its head, the taken stack argument is replaced
 * by whatever the variant hook returns. On the server side, the same head also copies matching
 * ingredient traits from the crafting grid onto the stack and ensures its tool components. At the
 * tail, the stack is normalized, and a first-craft notification is attempted when the taker is a
 * server player. The crafting grid is found reflectively, first from the slot's own fields and
 * then from the player's open crafting menu.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.FabricSquiddyCraftIntro;
import com.beltevio.fabric.PolymerSquiddyStackNormalize26;
import com.beltevio.fabric.SquiddyCraftingVariantHooks26;
import com.beltevio.fabric.SquiddyToolComponents26;
import com.beltevio.fabric.SquiddyToolCraftTraits26;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the crafting result slot is taken, swaps the result to its variant, copies matching
 * ingredient traits and tool components onto it, normalizes stackable Squiddy stacks and
 * notifies the player of a first craft.
 */
@Mixin(ResultSlot.class)
public abstract class CraftingResultSlotTakeNormalizeMixin26 {
    @ModifyVariable(
            method = "onTake(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 0)
    private ItemStack squidserversitems$swapTakenCraftResultToVariant(ItemStack stack, Player player) {
        // argsOnly with ordinal 0 targets the only ItemStack parameter; require 0 lets the mixin load
        // where this signature does not match.
        return SquiddyCraftingVariantHooks26.applyVariantToTakenCraftingOutput(stack, player);
    }

    @Inject(method = "onTake(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"))
    private void squidserversitems$ensureSquiddyToolDefaults(Player player, ItemStack stack, CallbackInfo ci) {
        // Trait copying and component fixing run only on the logical server. A client-side take
        // leaves the stack untouched here.
        if (player == null || player.level().isClientSide()) {
            return;
        }
        // The grid may be null when neither lookup finds one, and it is passed on as is.
        CraftingContainer grid = squidserversitems$craftGrid(player, (ResultSlot) (Object) this);
        SquiddyToolCraftTraits26.copyMatchingIngredientOntoResult(stack, grid);
        SquiddyToolComponents26.ensureVanillaToolComponentsForEnchanting(stack);
    }

    @Inject(method = "onTake(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V", at = @At("TAIL"))
    private void squidserversitems$normalizeStackableSquiddyTake(Player player, ItemStack stack, CallbackInfo ci) {
        // Same server-only guard as the head injection, so normalization and the notification
        // never run client-side.
        if (player == null || player.level().isClientSide()) {
            return;
        }
        PolymerSquiddyStackNormalize26.normalizeStackableSquiddyServerStack(stack);
        // The notification needs a ServerPlayer. Other Player instances are only normalized.
        if (player instanceof ServerPlayer sp) {
            FabricSquiddyCraftIntro.tryNotifyFirstCraft(sp, stack);
        }
    }

    @Unique
    private static CraftingContainer squidserversitems$craftGrid(Player player, ResultSlot slot) {
        // The slot's own container field is preferred. The open menu is consulted only when the
        // slot yields no grid.
        CraftingContainer fromSlot = squidserversitems$craftGridFromResultSlot(slot);
        if (fromSlot != null) {
            return fromSlot;
        }
        CraftingContainer fromMenu = squidserversitems$craftGridFromPlayerMenu(player);
        if (fromMenu != null) {
            return fromMenu;
        }
        return null;
    }

    private static CraftingContainer squidserversitems$craftGridFromResultSlot(ResultSlot slot) {
        if (slot == null) {
            return null;
        }
        try {
            // Returns the first declared field that holds a CraftingContainer. setAccessible is
            // needed because the fields are not public, and any reflection failure yields null.
            for (Field f : ResultSlot.class.getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(slot);
                if (v instanceof CraftingContainer c) {
                    return c;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static CraftingContainer squidserversitems$craftGridFromPlayerMenu(Player player) {
        if (player == null) {
            return null;
        }
        try {
            Object menu = player.containerMenu;
            // Only an open CraftingMenu is searched. Any other open menu gives null.
            if (!(menu instanceof CraftingMenu)) {
                return null;
            }
            for (Field f : menu.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(menu);
                if (v instanceof CraftingContainer c) {
                    return c;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
