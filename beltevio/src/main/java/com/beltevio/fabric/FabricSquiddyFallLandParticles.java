package com.beltevio.fabric;

import com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock;
import com.beltevio.fabric.virtual.SquiddyFurnaceVirtualFabricBlock;

import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2388;
import net.minecraft.class_2392;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Replaces the living-fall landing burst of block particles with item particles using the landed Squiddy display
 * item (shards matching that block).
 */
public final class FabricSquiddyFallLandParticles {

    private FabricSquiddyFallLandParticles() {
    }

    /**
     * Only the virtual crafting table and furnace blocks count as Squiddy-backed.
     */
    public static boolean isSquiddyBackedState(class_2680 state) {
        if (state == null) {
            return false;
        }

        class_2248 b = state.method_26204();

        return b instanceof SquiddyCraftingTableVirtualFabricBlock
                || b instanceof SquiddyFurnaceVirtualFabricBlock;
    }

    /**
     * If {@code vanillaEffect} is a block particle ({@link class_2388}) burst and
     * {@code landedState} is Squiddy-backed, emit item particles matching the display item to players within
     * 48 blocks and return {@code true} (caller should skip mirroring the vanilla packet).
     */
    public static boolean tryReplaceLivingFallBurst(
            class_3218 world,
            class_2394 vanillaEffect,
            double x,
            double y,
            double z,
            int count,
            double dx,
            double dy,
            double dz,
            double speed,
            class_2680 landedState) {
        // Only block-particle effects on a Squiddy-backed landing block are replaced; anything
        // else returns false so vanilla runs.
        if (world == null || landedState == null || !(vanillaEffect instanceof class_2388)) {
            return false;
        }

        if (!isSquiddyBackedState(landedState)) {
            return false;
        }

        class_1799 shard = FabricSquiddyDisplayStacks.squiddyBreakParticleStack(landedState);
        class_2392 itemEff = new class_2392(class_2398.field_11218, shard);
        // Squared radius, compared against squared distance to avoid a square root per player.
        double r2 = 48.0d * 48.0d;

        for (class_3222 sp : world.method_8503().method_3760().method_14571()) {
            // Players in other dimensions are skipped even when their coordinates are close.
            if (sp == null || sp.method_51469() != world) {
                continue;
            }

            double px = sp.method_23317() - x;
            double py = sp.method_23318() - y;
            double pz = sp.method_23321() - z;

            if (px * px + py * py + pz * pz > r2) {
                continue;
            }

            // Sent per player so only those within 48 blocks receive the item burst.
            world.method_14166(sp, itemEff, true, false, x, y, z, count, dx, dy, dz, speed);
        }

        // True even if no player was in range, so the vanilla burst is still suppressed.
        return true;
    }
}
