/*
 * Makes sure the stack in the enchanting menu's first slot has vanilla tool components whenever
 * the menu's slots change. Only menus whose player can be found and is a ServerPlayer are handled.
 * The player is located reflectively: first from the menu's own fields (directly or one level
 * inside a field's object), then from the containers behind its slots.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.SquiddyToolComponents26;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ensures Squiddy tools in the enchanting menu input have vanilla tool components.
 */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuSquiddyToolMixin26 {
    @Inject(method = "slotsChanged(Lnet/minecraft/world/Container;)V", at = @At("TAIL"))
    private void squidserversitems$ensureSquiddyToolOnEnchantInput(Container container, CallbackInfo ci) {
        // A menu whose player cannot be found, or whose player is not a ServerPlayer (such as a
        // client-side menu), is skipped.
        Player player = squidserversitems$playerOrNull((EnchantmentMenu) (Object) this);
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        EnchantmentMenu self = (EnchantmentMenu) (Object) this;
        ItemStack stack = squidserversitems$inputStackOrEmpty(self);
        SquiddyToolComponents26.ensureVanillaToolComponentsForEnchanting(stack);
    }

    @Unique
    private static Player squidserversitems$playerOrNull(EnchantmentMenu menu) {
        if (menu == null) {
            return null;
        }
        try {
            // A field may hold the Player itself. Otherwise a non-null field's object is searched
            // one level deep for a Player-typed field.
            for (Field f : EnchantmentMenu.class.getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(menu);
                if (v instanceof Player p) {
                    return p;
                }
                if (v != null) {
                    Player nested = squidserversitems$playerFromInventoryLike(v);
                    if (nested != null) {
                        return nested;
                    }
                }
            }
            // The enchanting menu keeps no player of its own; its player inventory slots hold the
            // Inventory, whose player field is searched the same way.
            for (Slot s : menu.slots) {
                Player nested = squidserversitems$playerFromInventoryLike(s.container);
                if (nested != null) {
                    return nested;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Unique
    private static Player squidserversitems$playerFromInventoryLike(Object holder) {
        try {
            // Only fields whose declared type is Player or a subclass are read. The search does
            // not recurse further than this object.
            for (Field g : holder.getClass().getDeclaredFields()) {
                if (Player.class.isAssignableFrom(g.getType())) {
                    g.setAccessible(true);
                    Object p = g.get(holder);
                    if (p instanceof Player pl) {
                        return pl;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Unique
    private static ItemStack squidserversitems$inputStackOrEmpty(EnchantmentMenu menu) {
        try {
            // Slot 0 is treated as the item being enchanted. A missing slot, null item or
            // reflective failure falls back to ItemStack.EMPTY.
            Slot s = menu.getSlot(0);
            if (s != null) {
                ItemStack it = s.getItem();
                return it != null ? it : ItemStack.EMPTY;
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.EMPTY;
    }
}
