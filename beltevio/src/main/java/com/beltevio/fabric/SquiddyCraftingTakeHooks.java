/*
 * When a crafting output is taken on the server, re-keys it to the player's selected crafting
 * table or furnace variant. It uses the same marker ranges and class checks as the preview's
 * second pass, but does no vanilla tool swap and no preview tagging. Every path that gets past the
 * client and player checks ends in finishTakenStack, which normalizes the stack.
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

/**
 * Replaces a taken crafting output with the player's squiddy variant from {@link AccountVariantService}.
 */
public final class SquiddyCraftingTakeHooks {

    private SquiddyCraftingTakeHooks() {
    }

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
     * Normalizes the stack itself and returns that same object; empty or null stacks pass through
     * untouched.
     */
    private static class_1799 finishTakenStack(class_3222 sp, class_1799 out) {
        if (out == null || out.method_7960()) {
            return out;
        }
        PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(out);
        return out;
    }

    public static class_1799 applyVariantToTakenCraftingOutput(class_1799 stack, class_1657 player) {
        // Client-side calls and players that are not server players get the stack back untouched,
        // with no normalization.
        if (stack == null || stack.method_7960() || WorldClientCompat.isClient(player) || !(player instanceof class_3222 sp)) {
            return stack;
        }
        if (stack.method_31574(class_1802.field_8465) || stack.method_31574(class_1802.field_8732)) {
            int cmd = CustomModelDataCompat.get(stack, -1);
            if (isMarkedSquiddyCmd(cmd)) {
                if (stack.method_31574(class_1802.field_8465) && isMarkedSquiddyCraftingTableCmd(cmd)) {
                    String desired = AccountVariantService.INSTANCE.variantKey(sp.method_5667(), sp.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(
                        FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
                    );
                    // If the lookup fails, control falls through to the class checks and finally
                    // normalizes the original stack.
                    if (correct != null && !correct.equals(class_1802.field_8162)) {
                        // The new stack keeps only the item and the count of the taken output.
                        return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
                    }
                }
                if (stack.method_31574(class_1802.field_8732) && isMarkedSquiddyFurnaceCmd(cmd)) {
                    String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(sp.method_5667(), sp.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(
                        FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
                    );
                    if (correct != null && !correct.equals(class_1802.field_8162)) {
                        return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
                    }
                }
            }
        }
        if (stack.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(sp.method_5667(), sp.method_5477().getString());
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
            // The stack is kept but still normalized when the id is not registered or already
            // matches the player's variant.
            if (correct == null || correct.equals(class_1802.field_8162) || stack.method_31574(correct)) {
                return finishTakenStack(sp, stack);
            }
            return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
        }
        if (stack.method_7909() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(sp.method_5667(), sp.method_5477().getString());
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
            if (correct == null || correct.equals(class_1802.field_8162) || stack.method_31574(correct)) {
                return finishTakenStack(sp, stack);
            }
            return finishTakenStack(sp, new class_1799(correct, stack.method_7947()));
        }
        // Stacks that are neither tables nor furnaces are still normalized before they are handed
        // back.
        return finishTakenStack(sp, stack);
    }
}
