/*
 * Swaps a crafting or furnace output, as the player takes it, for the variant tied to that
 * player's account, and only on the server. Vanilla field_8465 and field_8732 stacks that carry a
 * marked custom model data value are checked first, then stacks whose item is a squiddy crafting
 * table or furnace block item. The right item is found by registry id
 * "squiddy_crafting_table_<key>" or "squiddy_furnace_<key>", with the key from
 * AccountVariantService, and a swapped stack keeps only the item and the count. Every non-empty
 * stack that reaches a return after the server check passes through finishTakenStack.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.compat.WorldClientCompat;
import com.beltevio.fabric.variant.AccountVariantService;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Personalizes squiddy variant on output stacks at take-time. */
public final class SquiddyCraftingTakeHooks {
    private SquiddyCraftingTakeHooks() {}

    /**
     * The range is half-open, 190000 to 190755. The two narrower ranges below sit inside it:
     * 190101 passes this check and the crafting-table check, while 190300 passes only this one and
     * falls through to normalization.
     */
    private static boolean isMarkedSquiddyCmd(int cmd) {
        return cmd >= 190000 && cmd < 190756;
    }

    private static boolean isMarkedSquiddyCraftingTableCmd(int cmd) {
        return cmd >= 190100 && cmd < 190103;
    }

    private static boolean isMarkedSquiddyFurnaceCmd(int cmd) {
        return cmd >= 190500 && cmd < 190508;
    }

    /**
     * Normalizes in place and returns the same instance; null or empty stacks come back untouched.
     */
    private static class_1799 finishTakenStack(class_3222 sp, class_1799 out) {
        if (out == null || out.method_7960()) {
            return out;
        }
        PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(out);
        return out;
    }

    /** Returns a new stack when the taken output must be corrected; otherwise the given stack. */
    public static class_1799 applyVariantToTakenCraftingOutput(class_1799 stack, class_1657 player) {
        // Client-side calls and players that are not class_3222 get the stack back with no
        // normalization at all.
        if (stack == null || stack.method_7960() || WorldClientCompat.isClient(player) || !(player instanceof class_3222 sp)) {
            return stack;
        }

        if (stack.method_31574(class_1802.field_8465) || stack.method_31574(class_1802.field_8732)) {
            // -1 is used when no value is present, and it lies outside every marked range.
            int cmd = CustomModelDataCompat.get(stack, -1);
            if (isMarkedSquiddyCmd(cmd)) {
                if (stack.method_31574(class_1802.field_8465) && isMarkedSquiddyCraftingTableCmd(cmd)) {
                    String desired = AccountVariantService.INSTANCE.variantKey(sp.method_5667(), sp.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(
                            FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
                    // If the id does not resolve (null or field_8162), the code falls through to
                    // the later checks and does not return early.
                    if (correct != null && correct != class_1802.field_8162) {
                        // The new stack copies only the count, so other data on the taken stack is
                        // dropped.
                        return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
                    }
                }
                if (stack.method_31574(class_1802.field_8732) && isMarkedSquiddyFurnaceCmd(cmd)) {
                    String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(sp.method_5667(), sp.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(
                            FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
                    if (correct != null && correct != class_1802.field_8162) {
                        return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
                    }
                }
            }
        }

        if (stack.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(sp.method_5667(), sp.method_5477().getString());
            class_1792 correct = class_7923.field_41178.method_63535(
                    FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
            // A stack that is already the right variant is not replaced but is still normalized on
            // the next line.
            if (correct != null && correct != class_1802.field_8162 && !stack.method_31574(correct)) {
                return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
            }
            return finishTakenStack(sp, stack);
        }

        if (stack.method_7909() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(sp.method_5667(), sp.method_5477().getString());
            class_1792 correct = class_7923.field_41178.method_63535(
                    FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
            // Furnace items that are already correct fall through to the final normalization,
            // which has the same effect as an explicit return.
            if (correct != null && correct != class_1802.field_8162 && !stack.method_31574(correct)) {
                return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
            }
        }

        return finishTakenStack(sp, stack);
    }
}
