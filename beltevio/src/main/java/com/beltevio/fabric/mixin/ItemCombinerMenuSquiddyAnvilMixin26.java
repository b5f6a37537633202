/*
 * When an item-combining menu's slots change, makes sure the stacks in slots 0 and 1 have vanilla
 * tool components. The mixin attaches to the shared ItemCombinerMenu base but acts only on
 * AnvilMenu instances whose player, found reflectively from the base class's fields, is a
 * ServerPlayer.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.SquiddyToolComponents26;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ensures Squiddy tools in both anvil input slots have vanilla tool components.
 */
@Mixin(ItemCombinerMenu.class)
public abstract class ItemCombinerMenuSquiddyAnvilMixin26 {
    @Inject(method = "slotsChanged(Lnet/minecraft/world/Container;)V", at = @At("TAIL"))
    private void squidserversitems$ensureSquiddyToolOnAnvil(Container container, CallbackInfo ci) {
        // The base class is shared by other combining menus, so every subclass except AnvilMenu
        // returns here.
        if (!((Object) this instanceof AnvilMenu)) {
            return;
        }
        Player player = squidserversitems$playerOrNull((ItemCombinerMenu) (Object) this);
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        ItemCombinerMenu self = (ItemCombinerMenu) (Object) this;
        // Only the two input slots, indices 0 and 1, are processed. Any slot at index 2 or above
        // is left alone.
        for (int i = 0; i <= 1; i++) {
            ItemStack stack = squidserversitems$slotStackOrEmpty(self, i);
            SquiddyToolComponents26.ensureVanillaToolComponentsForEnchanting(stack);
        }
    }

    @Unique
    private static Player squidserversitems$playerOrNull(ItemCombinerMenu menu) {
        if (menu == null) {
            return null;
        }
        try {
            // Only fields declared on ItemCombinerMenu itself are scanned. Each one is either a
            // Player or searched one level deep for a Player-typed field.
            for (Field f : ItemCombinerMenu.class.getDeclaredFields()) {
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
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Unique
    private static Player squidserversitems$playerFromInventoryLike(Object holder) {
        try {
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
    private static ItemStack squidserversitems$slotStackOrEmpty(ItemCombinerMenu menu, int index) {
        try {
            // A missing slot, null item or reflective failure gives ItemStack.EMPTY instead.
            Slot s = menu.getSlot(index);
            if (s != null) {
                ItemStack it = s.getItem();
                return it != null ? it : ItemStack.EMPTY;
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.EMPTY;
    }
}
