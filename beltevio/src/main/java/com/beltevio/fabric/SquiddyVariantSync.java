/*
 * Keeps a player's items in line with the Squiddy variants their account has equipped.
 * refreshFromAccount walks the inventory, the ender chest, the cursor and the open screen's other
 * slots, passing each stack through normalizeStackForEquippedVariant. It then resends the screen
 * and reapplies the variant to an open crafting or smithing result. Normalization tags a Squiddy
 * stack for the player or swaps a table or furnace to the item named by the account key. When no
 * variant is equipped, it turns the Squiddy item back into its vanilla counterpart, and vanilla
 * items go the other way through replaceVanillaWithEquippedSquiddyIfNeeded. Variant keys are
 * fetched from AccountVariantService on every call, so nothing is cached here.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.enginecore.SquiddyArmorSlot;
import com.beltevio.enginecore.SquiddyArmorTier;
import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySwordTier;
import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.variant.AccountVariantService;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1730;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_4862;
import net.minecraft.class_7923;

public final class SquiddyVariantSync {

    /**
     * Only static methods are offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private SquiddyVariantSync() {}

    /**
     * Re-normalizes the player's inventory, ender chest, cursor stack and the slots of the open
     * screen handler to the variants equipped on the player's account.
     */
    public static void refreshFromAccount(class_3222 player) {
        class_1661 inv = player.method_31548();
        // Every index is written back, even when normalization returned the very same stack
        // instance.
        for (int i = 0; i < inv.method_5439(); i++) {
            net.minecraft.class_1799 stack = inv.method_5438(i);
            net.minecraft.class_1799 normalized = normalizeStackForEquippedVariant(stack, player);
            inv.method_5447(i, normalized);
        }

        class_1730 ender = player.method_7274();
        for (int i = 0; i < ender.method_5439(); i++) {
            net.minecraft.class_1799 stack = ender.method_5438(i);
            net.minecraft.class_1799 normalized = normalizeStackForEquippedVariant(stack, player);
            ender.method_5447(i, normalized);
        }

        // This may be null, so the cursor and screen slots are only touched when a handler exists.
        class_1703 handler = player.field_7512;
        if (handler != null) {
            net.minecraft.class_1799 cursorNow = normalizeStackForEquippedVariant(handler.method_34255(), player);
            handler.method_34254(cursorNow);

            // Screen slots backed by the inventory or ender chest were already normalized by the
            // two loops above, so they are skipped rather than normalized a second time.
            for (class_1735 slot : handler.field_7761) {
                if (slot.field_7871 != inv && slot.field_7871 != ender) {
                    net.minecraft.class_1799 was = slot.method_7677();
                    net.minecraft.class_1799 now = normalizeStackForEquippedVariant(was, player);
                    // A slot is set only when its stack differs after normalization, so unchanged
                    // slots produce no extra slot update.
                    if (!net.minecraft.class_1799.method_7973(was, now)) {
                        slot.method_53512(now);
                    }
                }
            }
            // Runs after the cursor and all slot writes, so a single resend covers every change
            // made to this screen.
            refreshHandlerContents(handler);
        }
        // Called once after both loops instead of once per slot write.
        inv.method_5431();
        // This comes last, so the crafting result is recomputed from a grid whose stacks have
        // already been normalized.
        refreshOpenCraftingPreview(player);
    }

    /**
     * If the player currently has a crafting screen open, re-applies the variant to its result and
     * pushes its contents to the client again after normalizing grid stacks. An open smithing
     * screen rebuilds its result, so the preview is tagged for the new variant.
     */
    private static void refreshOpenCraftingPreview(class_3222 player) {
        // Any failure while adjusting or resending the preview is swallowed, leaving the screen as
        // it was before the call.
        try {
            class_1703 sh = player.field_7512;
            if (sh instanceof class_1714 csh) {
                tryApplyVariantToOpenCraftingResult(player, csh);
                csh.method_7623();
            } else if (sh instanceof class_4862 smithing) {
                // Only the result is rebuilt here; the smithing inputs were already handled by the
                // slot loop in refreshFromAccount.
                smithing.method_24928();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Failures are left to the caller's catch, which keeps the crafting result as it was.
     */
    private static void tryApplyVariantToOpenCraftingResult(class_3222 player, class_1714 csh) {
        // A value of -1 means the handler has no result slot, and the method returns without
        // changing anything.
        int resultIdx = craftingResultSlotIndex(csh);
        // While the preview hook is itself rewriting the result, the result is left to it.
        if (resultIdx < 0 || SquiddyCraftingPreviewHooks.isApplyingCraftPreview()) {
            return;
        }
        class_1735 outSlot = csh.method_7611(resultIdx);
        net.minecraft.class_1799 out = outSlot.method_7677();
        net.minecraft.class_1799 adjusted = SquiddyCraftingPreviewHooks.adjustCraftingResultStack(player, out);
        // The hook signals "unchanged" by returning the same instance (also for an empty result),
        // so only a new instance is written back; the caller resends the screen right after.
        if (adjusted != out) {
            outSlot.method_53512(adjusted);
        }
    }

    /**
     * Returns the index of the first slot of the result-slot type, scanning from 0; if several
     * such slots existed, only the first would be found.
     */
    private static int craftingResultSlotIndex(class_1714 csh) {
        for (int i = 0; i < csh.field_7761.size(); i++) {
            if (csh.method_7611(i) instanceof class_1734) {
                return i;
            }
        }
        return -1;
    }

    private static void refreshHandlerContents(class_1703 handler) {
        if (handler == null) {
            return;
        }
        // Each of the three resend attempts has its own try, so a failure in one does not skip the
        // others.
        try {
            handler.method_7623();
        } catch (Throwable ignored) {
        }
        try {
            // getMethod looks up public methods by name only; when a handler class has no such
            // method, the lookup throws and the attempt is skipped.
            handler.getClass().getMethod("broadcastChanges").invoke(handler);
        } catch (Throwable ignored) {
        }
        try {
            handler.getClass().getMethod("sendAllDataToRemote").invoke(handler);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike normalizeStackForEquippedVariant, this never reverts to vanilla on a blank key.
     * Swords, axes and pickaxes are always tagged, and tables and furnaces are swapped only when
     * the looked-up item exists and differs from the current one.
     */
    private static net.minecraft.class_1799 replaceSquiddyTableIfNeeded(net.minecraft.class_1799 stack, class_3222 player) {
        if (stack.method_7960()) {
            return stack;
        }
        if (stack.method_31574(class_1802.field_8465) || stack.method_31574(class_1802.field_8732)) {
            // A stack without custom model data reads as -1, which lies outside the range below,
            // so a plain vanilla table or furnace is skipped here.
            int cmd = CustomModelDataCompat.get(stack, -1);
            // The outer range gates both items, and each item then has its own narrower sub-range
            // inside it.
            if (cmd >= 190_000 && cmd < 190_756) {
                if (stack.method_31574(class_1802.field_8465) && cmd >= 190_100 && cmd < 190_103) {
                    String desired = AccountVariantService.INSTANCE.variantKey(
                            player.method_5667(),
                            player.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
                    if (correct != null && !correct.equals(class_1802.field_8162)) {
                        // The replacement is a fresh stack that keeps only the count, so any other
                        // data on the old stack is not carried over.
                        return new net.minecraft.class_1799(correct, stack.method_7947());
                    }
                }
                if (stack.method_31574(class_1802.field_8732) && cmd >= 190_500 && cmd < 190_508) {
                    String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(
                            player.method_5667(),
                            player.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
                    if (correct != null && !correct.equals(class_1802.field_8162)) {
                        return new net.minecraft.class_1799(correct, stack.method_7947());
                    }
                }
            }
        }

        if (stack.method_7909() instanceof SquiddySwordPolymerItem) {
            SquiddyVariantNbt.tagSquiddySwordForPlayer(stack, player);
            return stack;
        }
        if (stack.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.method_5667(), player.method_5477().getString());
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
            // If the looked-up item is air, missing, or already this stack's item, the branch
            // falls through to the remaining checks.
            if (correct != null && !correct.equals(class_1802.field_8162) && !correct.equals(stack.method_7909())) {
                return new net.minecraft.class_1799(correct, stack.method_7947());
            }
        }
        if (stack.method_7909() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.method_5667(), player.method_5477().getString());
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
            if (correct != null && !correct.equals(class_1802.field_8162) && !correct.equals(stack.method_7909())) {
                return new net.minecraft.class_1799(correct, stack.method_7947());
            }
        }
        if (stack.method_7909() instanceof SquiddyAxePolymerItem) {
            SquiddyVariantNbt.tagSquiddyAxeForPlayer(stack, player);
            return stack;
        }
        if (stack.method_7909() instanceof SquiddyPickaxePolymerItem) {
            SquiddyVariantNbt.tagSquiddyPickaxeForPlayer(stack, player);
            return stack;
        }
        return stack;
    }

    /**
     * Normalizes a stack picked up from the world to the player's equipped variant.
     */
    public static net.minecraft.class_1799 normalizeStackForPhysicalPickup(net.minecraft.class_1799 stack, class_3222 player) {
        return normalizeStackForEquippedVariant(stack, player);
    }

    /**
     * Each Squiddy type is handled in its own branch. A blank or null key from
     * AccountVariantService sends the item back to vanilla, while a set key tags the stack or
     * swaps it to the keyed item. Stacks matching none of the Squiddy types go through the
     * vanilla-to-Squiddy conversion at the end.
     */
    private static net.minecraft.class_1799 normalizeStackForEquippedVariant(net.minecraft.class_1799 stack, class_3222 player) {
        if (stack.method_7960()) {
            return stack;
        }

        if (stack.method_7909() instanceof SquiddySwordPolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddySwordVariantKey(
                    player.method_5667(),
                    player.method_5477().getString());
            // A blank key means no sword variant is equipped, so the sword is turned back into the
            // vanilla sword of the same tier.
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyTool(stack, "_sword");
            }
            SquiddyVariantNbt.tagSquiddySwordForPlayer(stack, player);
            return stack;
        }
        if (stack.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                // The revert gives a plain vanilla crafting table with the same count; nothing
                // else from the Squiddy stack is copied.
                return new net.minecraft.class_1799(class_1802.field_8465, stack.method_7947());
            }
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
            // When the player already holds the keyed variant, or the key has no registered item,
            // control falls through to the checks below.
            if (correct != null && !correct.equals(class_1802.field_8162) && !correct.equals(stack.method_7909())) {
                return new net.minecraft.class_1799(correct, stack.method_7947());
            }
        }
        if (stack.method_7909() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return new net.minecraft.class_1799(class_1802.field_8732, stack.method_7947());
            }
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
            if (correct != null && !correct.equals(class_1802.field_8162) && !correct.equals(stack.method_7909())) {
                return new net.minecraft.class_1799(correct, stack.method_7947());
            }
        }
        if (stack.method_7909() instanceof SquiddyAxePolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddyAxeVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyTool(stack, "_axe");
            }
            SquiddyVariantNbt.tagSquiddyAxeForPlayer(stack, player);
            return stack;
        }
        if (stack.method_7909() instanceof SquiddyPickaxePolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyTool(stack, "_pickaxe");
            }
            SquiddyVariantNbt.tagSquiddyPickaxeForPlayer(stack, player);
            return stack;
        }
        if (stack.method_7909() instanceof SquiddyArmorPolymerItem armorItem) {
            // A tier without equipped variants is always reverted, whatever key the account holds.
            if (!SquiddyArmor.supportsEquippedVariants(armorItem.getTier())) {
                return vanillaFromSquiddyArmor(stack, armorItem);
            }
            String desired = AccountVariantService.INSTANCE.squiddyArmorVariantKey(
                    player.method_5667(), player.method_5477().getString(), armorItem.getSlot());
            if (desired == null || desired.isBlank()) {
                return vanillaFromSquiddyArmor(stack, armorItem);
            }
            SquiddyVariantNbt.tagSquiddyArmorForPlayer(stack, player, armorItem);
            // The stack is refreshed after tagging, so it reflects the variant just written to it.
            SquiddyArmorPolymerItem.refreshEquippableIfNeeded(stack);
            return stack;
        }

        // Vanilla tools/machines/armor -> convert to the player's equipped Squiddy variant. When null
        // is returned, the stack is kept unchanged.
        net.minecraft.class_1799 replaced = replaceVanillaWithEquippedSquiddyIfNeeded(stack, player);
        // Replacement happens only on a non-null result, so items with no Squiddy counterpart come
        // back unchanged.
        return replaced != null ? replaced : stack;
    }

    /**
     * Converts vanilla items to the player's equipped Squiddy variant, or null if the item has no
     * Squiddy counterpart or no variant is equipped.
     */
    private static net.minecraft.class_1799 replaceVanillaWithEquippedSquiddyIfNeeded(net.minecraft.class_1799 stack, class_3222 player) {
        // Every "no conversion" outcome is reported as null, including empty input and a missing
        // player.
        if (stack == null || stack.method_7960() || player == null) {
            return null;
        }
        class_1792 vanilla = stack.method_7909();
        int count = stack.method_7947();

        // Tiers are tried in the order sword, axe, pickaxe, and the first match wins; each tier
        // enum matches only its own vanilla ids, so at most one of them fits a given item.
        SquiddySwordTier swordTier = tierFromVanillaItem(vanilla, SquiddySwordTier.values());
        if (swordTier != null) {
            String desired = AccountVariantService.INSTANCE.squiddySwordVariantKey(
                    player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return null;
            }
            // The new id is built from the tier suffix, giving "squiddy_" + suffix + "_sword"; the
            // vanilla traits are then copied onto it.
            net.minecraft.class_1799 out = new net.minecraft.class_1799(
                    class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_" + swordTier.pathSuffix() + "_sword")),
                    count);
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            return out;
        }
        SquiddyAxeTier axeTier = tierFromVanillaItem(vanilla, SquiddyAxeTier.values());
        if (axeTier != null) {
            String desired = AccountVariantService.INSTANCE.squiddyAxeVariantKey(
                    player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return null;
            }
            net.minecraft.class_1799 out = new net.minecraft.class_1799(
                    class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_" + axeTier.pathSuffix() + "_axe")),
                    count);
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            return out;
        }
        SquiddyPickaxeTier pickTier = tierFromVanillaItem(vanilla, SquiddyPickaxeTier.values());
        if (pickTier != null) {
            String desired = AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(
                    player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return null;
            }
            net.minecraft.class_1799 out = new net.minecraft.class_1799(
                    class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_" + pickTier.pathSuffix() + "_pickaxe")),
                    count);
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            return out;
        }
        if (vanilla == class_1802.field_8465) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return null;
            }
            // Unlike the branches above, the variant key becomes part of the item id, as in
            // "squiddy_crafting_table_" + key. A key with no registered item gives air, so null
            // keeps the vanilla stack rather than emptying it.
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
            return correct != null && !correct.equals(class_1802.field_8162) ? new net.minecraft.class_1799(correct, count) : null;
        }
        if (vanilla == class_1802.field_8732) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return null;
            }
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
            return correct != null && !correct.equals(class_1802.field_8162) ? new net.minecraft.class_1799(correct, count) : null;
        }

        // Both the tier and the slot must resolve, so an item known for only one of them is not
        // treated as armor.
        SquiddyArmorTier armorTier = FabricSquiddyArmorMaterials.tierFromItem(vanilla);
        SquiddyArmorSlot armorSlot = FabricSquiddyArmorMaterials.slotFromItem(vanilla);
        if (armorTier != null && armorSlot != null) {
            // Tiers without equipped variants stay vanilla, matching the revert done for such
            // tiers in normalizeStackForEquippedVariant.
            if (!SquiddyArmor.supportsEquippedVariants(armorTier)) {
                return null;
            }
            String desired = AccountVariantService.INSTANCE.squiddyArmorVariantKey(
                    player.method_5667(), player.method_5477().getString(), armorSlot);
            if (desired == null || desired.isBlank()) {
                return null;
            }
            // The id has the form "squiddy_" + tier suffix + "_" + slot suffix.
            net.minecraft.class_1799 out = new net.minecraft.class_1799(
                    class_7923.field_41178.method_63535(
                            FabricIdentifiers.engineRegistryId("squiddy_" + armorTier.pathSuffix() + "_" + armorSlot.pathSuffix())),
                    count);
            SquiddySwordCraftHelper.copySwordTraitsOnto(stack, out);
            // Tagging is applied only when the registry really returned a Squiddy armor item for
            // the built id.
            if (out.method_7909() instanceof SquiddyArmorPolymerItem squiddyArmor) {
                SquiddyVariantNbt.tagSquiddyArmorForPlayer(out, player, squiddyArmor);
            }
            return out;
        }

        return null;
    }

    /**
     * Reverses a Squiddy armor stack to the vanilla item for its tier and slot, copying traits.
     * The input stack itself is returned when there is no vanilla item.
     */
    private static net.minecraft.class_1799 vanillaFromSquiddyArmor(net.minecraft.class_1799 squiddyStack,
                                                                    SquiddyArmorPolymerItem armorItem) {
        if (squiddyStack == null || squiddyStack.method_7960() || armorItem == null) {
            return squiddyStack;
        }
        class_1792 vanilla = FabricSquiddyArmorMaterials.vanillaArmorItem(armorItem.getTier(), armorItem.getSlot());
        if (vanilla == null || vanilla == class_1802.field_8162) {
            return squiddyStack;
        }
        net.minecraft.class_1799 out = new net.minecraft.class_1799(vanilla, squiddyStack.method_7947());
        SquiddySwordCraftHelper.copySwordTraitsOnto(squiddyStack, out);
        return out;
    }

    /**
     * Generic over the three tool-tier enums. The registry id of the item is turned into a string
     * and compared with each tier's vanillaItemId, and the first equal tier is returned. If
     * nothing matches, the result is null.
     */
    private static <T> T tierFromVanillaItem(class_1792 item, T[] tiers) {
        if (item == null || tiers == null) {
            return null;
        }
        String id = String.valueOf(class_7923.field_41178.method_10221(item));
        for (T t : tiers) {
            if (t instanceof SquiddySwordTier sw && sw.vanillaItemId().equals(id)) {
                return t;
            }
            if (t instanceof SquiddyAxeTier ax && ax.vanillaItemId().equals(id)) {
                return t;
            }
            if (t instanceof SquiddyPickaxeTier px && px.vanillaItemId().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Reverses a Squiddy tool by parsing its registry id. The input stack is returned unchanged
     * whenever the id does not match the expected pattern or no vanilla item exists.
     */
    private static net.minecraft.class_1799 vanillaFromSquiddyTool(net.minecraft.class_1799 squiddyStack, String suffix) {
        if (squiddyStack == null || squiddyStack.method_7960()) {
            return squiddyStack;
        }
        String id = String.valueOf(class_7923.field_41178.method_10221(squiddyStack.method_7909()));
        if (id == null) {
            return squiddyStack;
        }
        // Pattern: squidserversitems:squiddy_<tier><suffix>
        if (!id.startsWith("squidserversitems:squiddy_") || !id.endsWith(suffix)) {
            return squiddyStack;
        }
        // For example, "squidserversitems:squiddy_iron_sword" with suffix "_sword" gives the tier
        // "iron", which is looked up as minecraft:iron_sword.
        String tier = id.substring("squidserversitems:squiddy_".length(), id.length() - suffix.length());
        class_1792 vanilla = class_7923.field_41178.method_63535(net.minecraft.class_2960.method_60655("minecraft", tier + suffix));
        // An unknown vanilla id resolves to air, and in that case the Squiddy stack is kept rather
        // than being emptied.
        if (vanilla == null || vanilla == class_1802.field_8162) {
            return squiddyStack;
        }
        net.minecraft.class_1799 out = new net.minecraft.class_1799(vanilla, squiddyStack.method_7947());
        // The count and traits carry over, so the conversion keeps what the player had built up on
        // the tool.
        SquiddySwordCraftHelper.copySwordTraitsOnto(squiddyStack, out);
        return out;
    }
}
