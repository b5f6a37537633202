/*
 * Builds item stacks that stand for Squiddy crafting tables and furnaces, used as display items
 * and as particle items. Each builder first asks a display item class looked up by name through
 * reflection, then falls back to the item registered under the block's engine id, then to a plain
 * vanilla stack tagged with custom model data. squiddyBreakParticleStack picks the builder from
 * the block type of a block state, and miningCrackParticleItem feeds it the state at a position.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.BlockRegistry;
import com.beltevio.enginecore.SquiddyCraftingTable;
import com.beltevio.enginecore.SquiddyFurnace;
import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock;
import com.beltevio.fabric.virtual.SquiddyFurnaceVirtualFabricBlock;

import java.lang.reflect.Method;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public final class FabricSquiddyDisplayStacks {

    /** Cached reflective lookup of the Polymer furnace display stack method. */
    private static volatile Method FURNACE_DISPLAY_STACK_METHOD;
    /**
     * Set once the furnace lookup has been attempted, successful or not, so the class is searched
     * for only once; the crafting table path has no such cache and reflects on every call.
     */
    private static volatile boolean LOOKED_UP_FURNACE_DISPLAY_STACK_METHOD = false;

    private FabricSquiddyDisplayStacks() {
    }

    public static class_1799 squiddyCraftingTable(String variantKey) {
        try {
            Class<?> c = Class.forName("com.beltevio.fabric.SquiddyCraftingTableDisplayPolymerItem");
            Method m = c.getDeclaredMethod("stack", String.class);

            if (!m.canAccess(null)) {
                m.setAccessible(true);
            }

            Object r = m.invoke(null, variantKey);

            // A result holding the same vanilla item the last fallback uses counts as no result,
            // so the registry path still gets a chance.
            if (r instanceof class_1799 st && !st.method_7960() && st.method_7909() != class_1802.field_8465) {
                return st;
            }
        } catch (Throwable ignored) {
        }

        SquiddyCraftingTable table = BlockRegistry.squiddyCraftingTableByVariant(variantKey);
        class_2960 id = FabricIdentifiers.engineRegistryId(table.getId());
        class_1792 item = class_7923.field_41178.method_63535(id);

        // class_1802.field_8162 is rejected the same way as null.
        if (item != null && item != class_1802.field_8162) {
            return new class_1799(item);
        }

        class_1799 fallback = class_1802.field_8465.method_7854();

        CustomModelDataCompat.set(fallback, FabricSquiddyModelData.craftingTableItem(variantKey));

        return fallback;
    }

    public static class_1799 squiddyFurnace(class_1792 blockItem, String variantKey, boolean lit) {
        try {
            Method m = FURNACE_DISPLAY_STACK_METHOD;

            if (!LOOKED_UP_FURNACE_DISPLAY_STACK_METHOD) {
                try {
                    Class<?> c = Class.forName("com.beltevio.fabric.SquiddyFurnaceDisplayPolymerItem");

                    m = c.getDeclaredMethod("stack", String.class, boolean.class);

                    if (!m.canAccess(null)) {
                        m.setAccessible(true);
                    }

                    FURNACE_DISPLAY_STACK_METHOD = m;
                } catch (Throwable ignored) {
                    FURNACE_DISPLAY_STACK_METHOD = null;
                } finally {
                    // Set in finally so a failed lookup is remembered too; m then stays null and
                    // every later call goes to the registry path.
                    LOOKED_UP_FURNACE_DISPLAY_STACK_METHOD = true;
                }
            }

            Object r = m != null ? m.invoke(null, variantKey, lit) : null;

            if (r instanceof class_1799 st && !st.method_7960() && st.method_7909() != class_1802.field_8732) {
                return st;
            }
        } catch (Throwable ignored) {
        }

        SquiddyFurnace furnace = BlockRegistry.squiddyFurnaceByVariant(variantKey);
        class_2960 id = FabricIdentifiers.engineRegistryId(furnace.getId());
        class_1792 item = class_7923.field_41178.method_63535(id);

        if (item != null && item != class_1802.field_8162) {
            class_1799 stack = new class_1799(item);

            // CustomModelDataCompat.with returns the stack to use, so its result replaces the
            // local.
            stack = CustomModelDataCompat.with(stack, FabricSquiddyModelData.furnace(variantKey, lit));
            // Also record the lit state on the stack itself.
            SquiddyVariantNbt.setFurnaceDisplayLit(stack, lit);
            return stack;
        }

        class_1799 vanilla = class_1802.field_8732.method_7854();

        return CustomModelDataCompat.with(vanilla, FabricSquiddyModelData.furnace(variantKey, lit));
    }

    /** Item stack used for break particles of Squiddy-backed blocks; a plain vanilla item for anything else. */
    public static class_1799 squiddyBreakParticleStack(class_2680 st) {
        // A null state and any block other than the two Squiddy types both give a plain
        // class_1802.field_8407 stack.
        if (st == null) {
            return class_1802.field_8407.method_7854();
        }

        class_2248 b = st.method_26204();

        if (b instanceof SquiddyCraftingTableVirtualFabricBlock t) {
            return squiddyCraftingTable(t.squiddyVariantKey());
        }

        if (b instanceof SquiddyFurnaceVirtualFabricBlock f) {
            // lit is true only when method_28498 accepts class_2741.field_12548 and method_11654
            // reads it as true; any other state counts as unlit.
            boolean lit = st.method_28498(class_2741.field_12548) && st.method_11654(class_2741.field_12548);

            return squiddyFurnace(null, f.squiddyVariantKey(), lit);
        }

        return class_1802.field_8407.method_7854();
    }

    /** Block cracking above a mined Squiddy block (shards matching that block). */
    public static class_1799 miningCrackParticleItem(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return class_1802.field_8407.method_7854();
        }

        // Reads the block state at pos in the given world and lets squiddyBreakParticleStack
        // choose the stack.
        return squiddyBreakParticleStack(world.method_8320(pos));
    }
}
