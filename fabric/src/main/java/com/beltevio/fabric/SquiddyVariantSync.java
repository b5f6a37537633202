/*
 * Brings each stack a player can reach in line with the variant keys their account has equipped,
 * looked up through AccountVariantService by UUID and name. refreshFromAccount walks the player
 * inventory, the ender storage, the open handler's cursor and its remaining slots, and passes each
 * stack through normalizeStackForEquippedVariant. That method turns a squiddy item back into its
 * vanilla form when no key is set, tags it for the player when one is, or promotes a vanilla item
 * to its squiddy form. After the slots are rewritten, the handler is asked to resend its contents,
 * and an open crafting or smithing screen recomputes its output so previews match the new keys.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.enginecore.SquiddyArmorSlot;
import com.beltevio.enginecore.SquiddyArmorTier;
import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySwordTier;
import com.beltevio.fabric.compat.WorldClientCompat;
import com.beltevio.fabric.variant.AccountVariantService;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1730;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4862;
import net.minecraft.class_7923;

public final class SquiddyVariantSync {

    /**
     * Only static helpers live here, so the private constructor prevents instances.
     */
    private SquiddyVariantSync() {
    }

    /**
     * Pickups follow the same rules as a full refresh, so a picked-up stack is converted exactly
     * as a refresh would convert it.
     */
    public static class_1799 normalizeStackForPhysicalPickup(class_1799 stack, class_3222 player) {
        return normalizeStackForEquippedVariant(stack, player);
    }

    public static void refreshFromAccount(class_3222 player) {
        class_1661 inv = player.method_31548();
        // Every slot is written back even when normalization returned the same instance, because
        // tagging changes the stack in place.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            inv.method_5447(i, normalizeStackForEquippedVariant(stack, player));
        }

        class_1730 ender = player.method_7274();
        for (int i = 0; i < ender.method_5439(); i++) {
            class_1799 stack = ender.method_5438(i);
            ender.method_5447(i, normalizeStackForEquippedVariant(stack, player));
        }

        // The handler may be null, so cursor and slot work only runs when one is open.
        class_1703 handler = player.field_7512;
        if (handler != null) {
            setCursorStackIfSupported(handler, normalizeStackForEquippedVariant(handler.method_34255(), player));
            for (class_1735 slot : handler.field_7761) {
                // Slots backed by the inventory or ender storage were already rewritten by the
                // loops above, so they are skipped here to avoid a second lookup and write.
                if (slot.field_7871 == inv || slot.field_7871 == ender) {
                    continue;
                }
                class_1799 was = slot.method_7677();
                class_1799 now = normalizeStackForEquippedVariant(was, player);
                // A slot is only set when the normalized stack differs, which avoids needless slot
                // writes for unchanged items.
                if (!class_1799.method_7973(was, now)) {
                    slot.method_53512(now);
                }
            }
        }

        // The change hook and handler resend run only after all slots are rewritten, so the synced
        // state reflects the finished conversion.
        inv.method_5431();
        refreshHandlerContents(handler);
        refreshOpenSquiddyScreens(player);
    }

    private static void refreshOpenSquiddyScreens(class_3222 player) {
        // Only server-side players continue; on the client nothing is recomputed.
        if (WorldClientCompat.isClient(player)) {
            return;
        }
        class_1703 container = player.field_7512;
        // A crafting screen needs its result re-adjusted for the new key, while a smithing screen
        // recomputes its own output.
        if (container instanceof class_1714 craftingHandler) {
            tryApplyVariantToOpenCraftingResult(player, craftingHandler);
        } else if (container instanceof class_4862 smithing) {
            smithing.method_24928();
        }
    }

    /**
     * Re-runs the crafting preview hook on the current result so it shows the player's equipped
     * variant, and resends the handler when it changed.
     */
    private static void tryApplyVariantToOpenCraftingResult(class_3222 player, class_1714 csh) {
        if (player == null || csh == null) {
            return;
        }
        try {
            int resultIdx = craftingResultSlotIndex(csh);
            // The index comes from a type search and is range-checked again before the slot is
            // read.
            if (resultIdx < 0 || resultIdx >= csh.field_7761.size()) {
                return;
            }
            var outSlot = csh.method_7611(resultIdx);
            if (outSlot == null) {
                return;
            }
            class_1799 out = outSlot.method_7677();
            if (out == null || out.method_7960()) {
                return;
            }
            // While the preview hook is already applying a result, calling it again would re-enter
            // it, so this returns early.
            if (SquiddyCraftingPreviewHooks.isApplyingCraftPreview()) {
                return;
            }
            class_1799 adjusted = SquiddyCraftingPreviewHooks.adjustCraftingResultStack(player, out);
            // The hook signals a change by returning a different object; an identical reference
            // means the result stays as it is.
            if (adjusted != out) {
                outSlot.method_53512(adjusted);
                csh.method_7623();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the index of the first slot of the result-slot type, or -1 when the handler has
     * none.
     */
    private static int craftingResultSlotIndex(class_1714 csh) {
        for (int i = 0; i < csh.field_7761.size(); i++) {
            if (csh.method_7611(i) instanceof class_1734) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the cursor stack through the handler's own setter. When the call throws, the cursor
     * stack is left as it was, with no error.
     */
    private static void setCursorStackIfSupported(class_1703 handler, class_1799 stack) {
        if (handler == null || stack == null) {
            return;
        }
        try {
            handler.method_34254(stack);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each of the three resend steps is tried on its own, so a failure in one still lets the later
     * ones run. The last two are looked up by name through reflection, and a handler without that
     * public method is skipped.
     */
    private static void refreshHandlerContents(class_1703 handler) {
        if (handler == null) {
            return;
        }
        try {
            handler.method_7623();
        } catch (Throwable ignored) {
        }
        try {
            handler.getClass().getMethod("broadcastChanges").invoke(handler);
        } catch (Throwable ignored) {
        }
        try {
            handler.getClass().getMethod("sendAllDataToRemote").invoke(handler);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checks run in a fixed order: sword, crafting table, furnace, axe, pickaxe, armor, then
     * promotion of vanilla items. An empty stack is returned as the same instance. Squiddy tools
     * and armor are tagged in place and returned as the same object. A conversion to vanilla
     * builds a new stack from the item and count.
     */
    private static class_1799 normalizeStackForEquippedVariant(class_1799 stack, class_3222 player) {
        if (stack.method_7960()) {
            return stack;
        }

        // A blank or missing sword key means the player has no sword variant, so the squiddy sword
        // reverts to vanilla; otherwise it stays and is tagged for this player.
        if (stack.method_7909() instanceof SquiddySwordPolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddySwordVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyTool(stack, "_sword");
            } else {
                SquiddyVariantNbt.tagSquiddySwordForPlayer(stack, player);
                return stack;
            }
        }

        if (stack.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                // Without a key, the squiddy table becomes a plain vanilla crafting table of the
                // same count; any other data on the stack is not carried over.
                return new class_1799(class_1802.field_8465, stack.method_7947());
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
            );
            // The item is swapped only when the key names a registered item that is not air and
            // differs from the current one; otherwise control falls through to the later checks.
            if (correct != null && !correct.equals(class_1802.field_8162) && !correct.equals(stack.method_7909())) {
                return new class_1799(correct, stack.method_7947());
            }
        }

        if (stack.method_7909() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return new class_1799(class_1802.field_8732, stack.method_7947());
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
            );
            // Same rule as for tables: only a registered, non-air furnace that differs from the
            // held one replaces it.
            if (correct != null && !correct.equals(class_1802.field_8162) && !correct.equals(stack.method_7909())) {
                return new class_1799(correct, stack.method_7947());
            }
        }

        if (stack.method_7909() instanceof SquiddyAxePolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddyAxeVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyTool(stack, "_axe");
            }
            SquiddyVariantNbt.tagSquiddyAxeForPlayer(stack, player);
            return stack;
        }

        if (stack.method_7909() instanceof SquiddyPickaxePolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyTool(stack, "_pickaxe");
            }
            SquiddyVariantNbt.tagSquiddyPickaxeForPlayer(stack, player);
            return stack;
        }

        if (stack.method_7909() instanceof SquiddyArmorPolymerItem armorItem) {
            // Tiers that do not support equipped variants always revert to vanilla, even when the
            // player has an armor key.
            if (!SquiddyArmor.supportsEquippedVariants(armorItem.getTier())) {
                return vanillaFromSquiddyArmor(stack, armorItem);
            }
            String desired = AccountVariantService.INSTANCE.squiddyArmorVariantKey(
                player.method_5667(),
                player.method_5477().getString(),
                armorItem.getSlot()
            );
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyArmor(stack, armorItem);
            }
            SquiddyVariantNbt.tagSquiddyArmorForPlayer(stack, player, armorItem);
            // After tagging, the equippable data is refreshed so the worn look follows the new
            // tag.
            SquiddyArmorPolymerItem.refreshEquippableIfNeeded(stack);
            return stack;
        }

        // Any other item is offered for promotion; a null result means it keeps its current form.
        class_1799 replaced = replaceVanillaWithEquippedSquiddyIfNeeded(stack, player);
        return replaced != null ? replaced : stack;
    }

    /**
     * Replaces a plain vanilla tool, armor piece, crafting table or furnace with this player's equipped squiddy variant.
     * Returns null when the item has no squiddy counterpart or the player has no variant equipped.
     */
    private static class_1799 replaceVanillaWithEquippedSquiddyIfNeeded(class_1799 stack, class_3222 player) {
        if (stack == null || stack.method_7960() || player == null) {
            return null;
        }
        class_1792 vanilla = stack.method_7909();
        int count = stack.method_7947();

        // Tier lookups run sword, axe, pickaxe, so an item is handled by the first enum whose
        // vanilla id matches.
        SquiddySwordTier swordTier = tierFromVanillaItem(vanilla, SquiddySwordTier.values());
        if (swordTier != null) {
            String desired = AccountVariantService.INSTANCE.squiddySwordVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return null;
            }
            // The squiddy id is built from the tier suffix; a tier with path suffix "iron" gives
            // the engine id "squiddy_iron_sword".
            class_1799 out = new class_1799(
                class_7923.field_41178.method_63535(
                    FabricIdentifiers.engineRegistryId("squiddy_" + swordTier.pathSuffix() + "_sword")
                ),
                count
            );
            // The same trait-copy helper carries data from the vanilla stack for swords, axes,
            // pickaxes and armor.
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            return out;
        }

        SquiddyAxeTier axeTier = tierFromVanillaItem(vanilla, SquiddyAxeTier.values());
        if (axeTier != null) {
            String desired = AccountVariantService.INSTANCE.squiddyAxeVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return null;
            }
            class_1799 out = new class_1799(
                class_7923.field_41178.method_63535(
                    FabricIdentifiers.engineRegistryId("squiddy_" + axeTier.pathSuffix() + "_axe")
                ),
                count
            );
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            return out;
        }

        SquiddyPickaxeTier pickTier = tierFromVanillaItem(vanilla, SquiddyPickaxeTier.values());
        if (pickTier != null) {
            String desired = AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return null;
            }
            class_1799 out = new class_1799(
                class_7923.field_41178.method_63535(
                    FabricIdentifiers.engineRegistryId("squiddy_" + pickTier.pathSuffix() + "_pickaxe")
                ),
                count
            );
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            return out;
        }

        if (vanilla == class_1802.field_8465) {
            String desired = AccountVariantService.INSTANCE.variantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return null;
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
            );
            // A key with no registered item gives air; null keeps the vanilla stack rather than
            // emptying it.
            return correct != null && !correct.equals(class_1802.field_8162) ? new class_1799(correct, count) : null;
        }

        if (vanilla == class_1802.field_8732) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(
                player.method_5667(),
                player.method_5477().getString()
            );
            if (desired == null || desired.isBlank()) {
                return null;
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
            );
            // A key with no registered item gives air; null keeps the vanilla stack rather than
            // emptying it.
            return correct != null && !correct.equals(class_1802.field_8162) ? new class_1799(correct, count) : null;
        }

        // Armor is promoted only when both a tier and a slot resolve for the item.
        SquiddyArmorTier armorTier = FabricSquiddyArmorMaterials.tierFromItem(vanilla);
        SquiddyArmorSlot armorSlot = FabricSquiddyArmorMaterials.slotFromItem(vanilla);
        if (armorTier != null && armorSlot != null) {
            // An unsupported tier returns null, so the vanilla piece stays as it is.
            if (!SquiddyArmor.supportsEquippedVariants(armorTier)) {
                return null;
            }
            String desired = AccountVariantService.INSTANCE.squiddyArmorVariantKey(
                player.method_5667(),
                player.method_5477().getString(),
                armorSlot
            );
            if (desired == null || desired.isBlank()) {
                return null;
            }
            // The id joins tier and slot suffixes, such as tier "iron" and slot "chestplate"
            // giving "squiddy_iron_chestplate".
            class_1799 out = new class_1799(
                class_7923.field_41178.method_63535(
                    FabricIdentifiers.engineRegistryId("squiddy_" + armorTier.pathSuffix() + "_" + armorSlot.pathSuffix())
                ),
                count
            );
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            // Tagging applies only when the registry returned a squiddy armor item.
            if (out.method_7909() instanceof SquiddyArmorPolymerItem armorItem) {
                SquiddyVariantNbt.tagSquiddyArmorForPlayer(out, player, armorItem);
            }
            return out;
        }

        return null;
    }

    /**
     * Maps a squiddy armor piece back to the vanilla item for its tier and slot, keeping count and
     * copied traits. It returns the original stack when no vanilla item exists or the lookup gives
     * air.
     */
    private static class_1799 vanillaFromSquiddyArmor(class_1799 squiddyStack, SquiddyArmorPolymerItem armorItem) {
        if (squiddyStack == null || squiddyStack.method_7960() || armorItem == null) {
            return squiddyStack;
        }
        class_1792 vanilla = FabricSquiddyArmorMaterials.vanillaArmorItem(
            armorItem.getTier(),
            armorItem.getSlot()
        );
        if (vanilla == null || vanilla == class_1802.field_8162) {
            return squiddyStack;
        }
        class_1799 out = new class_1799(vanilla, squiddyStack.method_7947());
        SquiddySwordCraftHelper.copySwordTraitsOnto(squiddyStack, out);
        return out;
    }

    /**
     * Finds the tier whose vanillaItemId equals the item's registry id. Only the sword, axe and
     * pickaxe tier types are compared, so an array of any other type never matches and yields
     * null.
     */
    private static <T> T tierFromVanillaItem(class_1792 item, T[] tiers) {
        if (item == null || tiers == null) {
            return null;
        }
        // The registry id is compared as a string in its namespace:path form.
        String id = String.valueOf(class_7923.field_41178.method_10221(item));
        for (T t : tiers) {
            if (t instanceof SquiddySwordTier sword && sword.vanillaItemId().equals(id)) {
                return t;
            }
            if (t instanceof SquiddyAxeTier axe && axe.vanillaItemId().equals(id)) {
                return t;
            }
            if (t instanceof SquiddyPickaxeTier pick && pick.vanillaItemId().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Turns a squiddy tool into the vanilla tool of the same tier by rewriting its registry id,
     * keeping count and traits.
     */
    private static class_1799 vanillaFromSquiddyTool(class_1799 squiddyStack, String suffix) {
        if (squiddyStack == null || squiddyStack.method_7960()) {
            return squiddyStack;
        }
        String id = String.valueOf(class_7923.field_41178.method_10221(squiddyStack.method_7909()));
        // Only ids that start with the squiddy prefix and end with the given suffix are converted;
        // anything else is returned unchanged.
        if (id == null || !id.startsWith("squidserversitems:squiddy_") || !id.endsWith(suffix)) {
            return squiddyStack;
        }
        // For "squidserversitems:squiddy_iron_sword" with suffix "_sword", the prefix and suffix
        // are cut off, leaving "iron", and the lookup below is "minecraft:iron_sword".
        String tier = id.substring("squidserversitems:squiddy_".length(), id.length() - suffix.length());
        class_1792 vanilla = class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", tier + suffix));
        // When no vanilla item has that id, the lookup gives air, and the squiddy stack is kept
        // rather than emptied.
        if (vanilla == null || vanilla == class_1802.field_8162) {
            return squiddyStack;
        }
        class_1799 out = new class_1799(vanilla, squiddyStack.method_7947());
        SquiddySwordCraftHelper.copySwordTraitsOnto(squiddyStack, out);
        return out;
    }

}
