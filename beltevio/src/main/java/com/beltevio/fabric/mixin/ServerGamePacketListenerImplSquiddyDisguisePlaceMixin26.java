/*
 * Before the server handles a use-item-on-block packet, replaces a held vanilla crafting table or
 * furnace with a Squiddy item. The swap only happens when the held item's custom model data falls
 * in a reserved range. The model data value selects one of three variant keys, which forms a
 * registry id, and the held stack is swapped for a new stack of that item with the same count, so
 * the rest of the handler sees the Squiddy item. Any missing hand, stack, registry entry or
 * reflective failure leaves the player's hand unchanged.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.compat.CustomModelDataCompat26;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swaps a disguised vanilla crafting table or furnace (custom model data 190000+) to the
 * registered Squiddy crafting table/furnace item before vanilla placement runs.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public final class ServerGamePacketListenerImplSquiddyDisguisePlaceMixin26 {
    /**
     * Lower bound of the reserved range. Values from CMD_BASE up to CMD_BASE + 599 pass the first
     * range check.
     */
    private static final int CMD_BASE = 190000;
    private static final int CRAFTING_TABLE_OFFSET = 100; // base+[100..102] for crafting tables
    /**
     * Furnace offsets 0–5 map onto variant indices 0–2 via off % 3, so offsets 3–5 reuse the first
     * three variants.
     */
    private static final int FURNACE_OFFSET = 500; // base+[500..505], variants repeat every 3

    @Shadow
    public ServerPlayer player;

    /**
     * require = 0 lets the mixin apply without error when handleUseItemOn is not found.
     */
    @Inject(method = "handleUseItemOn", at = @At("HEAD"), require = 0)
    private void squidserversitems$swapVanillaDisguiseBeforePlace(ServerboundUseItemOnPacket packet, CallbackInfo ci) {
        if (player == null || packet == null) {
            return;
        }
        InteractionHand hand = null;
        try {
            // getHand is wrapped so that a failing accessor simply skips the swap.
            hand = packet.getHand();
        } catch (Throwable ignored) {
        }
        if (hand == null) {
            return;
        }
        ItemStack held = player.getItemInHand(hand);
        if (held == null || held.isEmpty()) {
            return;
        }
        Item heldItem = held.getItem();
        if (heldItem != Items.CRAFTING_TABLE && heldItem != Items.FURNACE) {
            return;
        }
        int cmd = CustomModelDataCompat26.get(held, -1);
        // Rejects values outside [190000, 190600) before any variant decoding.
        if (cmd < CMD_BASE || cmd >= CMD_BASE + 600) {
            return;
        }

        // For a furnace with cmd 190504: rel is 504, off is 4, and 4 % 3 is 1, giving "royal" and
        // the id "squidserversitems:squiddy_furnace_royal".
        String variantKey = variantKeyFromBlockCmdOrNull(cmd, heldItem == Items.FURNACE);
        if (variantKey == null) {
            return;
        }

        String targetId = heldItem == Items.CRAFTING_TABLE
                ? "squidserversitems:squiddy_crafting_table_" + variantKey
                : "squidserversitems:squiddy_furnace_" + variantKey;

        try {
            Item target = BuiltInRegistries.ITEM.getValue(Identifier.parse(targetId));
            // An unknown id may come back as AIR, so both null and AIR leave the held stack alone.
            if (target == null || target == Items.AIR) {
                return;
            }
            // Only the item and the count carry over. The other data on the held stack, including
            // its custom model data, is not copied onto the new stack.
            ItemStack swapped = new ItemStack(target, held.getCount());
            player.setItemInHand(hand, swapped);
        } catch (Throwable ignored) {
        }
    }

    private static String variantKeyFromBlockCmdOrNull(int cmd, boolean furnace) {
        int rel = cmd - CMD_BASE;
        if (!furnace) {
            int off = rel - CRAFTING_TABLE_OFFSET;
            // Crafting tables accept only offsets 100–102. For cmd 190101, rel is 101 and off is
            // 1, which gives "royal".
            if (off >= 0 && off <= 2) {
                return variantKeyForIndex(off);
            }
            return null;
        }
        int off = rel - FURNACE_OFFSET;
        if (off >= 0 && off <= 5) {
            int idx = off % 3;
            return variantKeyForIndex(idx);
        }
        return null;
    }

    private static String variantKeyForIndex(int idx0to2) {
        // Index 0, and any value not listed, maps to "squid".
        return switch (idx0to2) {
            case 1 -> "royal";
            case 2 -> "paper";
            default -> "squid";
        };
    }
}
