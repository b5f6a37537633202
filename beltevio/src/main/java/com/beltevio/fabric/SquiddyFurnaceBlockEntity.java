/*
 * Runs a vanilla-style smelting furnace that, while its block state is lit, keeps a light block in
 * one free neighbouring cell and emits particles at the front face. Each server tick first runs
 * the inherited furnace tick. It then makes the lit property match the remaining burn time,
 * refreshes any item display, and places or removes the light based on that lit property. The
 * chosen neighbour is remembered as an offset in hasAuxLight and auxDx/auxDy/auxDz, which is saved
 * with the block entity and marked dirty whenever it changes. Removing the block entity sweeps all
 * six neighbours for light blocks of the same level.
 */
package com.beltevio.fabric;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3858;
import net.minecraft.class_3956;
import net.minecraft.class_6089;
import net.minecraft.server.MinecraftServer;

/**
 * Furnace block entity that reuses {@link class_2609} smelting and places an auxiliary light block next to the
 * furnace while it is lit.
 */
public final class SquiddyFurnaceBlockEntity extends class_2609 {
    /**
     * Neighbour order tried when placing the light: above, below, +x, -x, +z, -z. The first air
     * cell wins, and the removal sweep checks all six.
     */
    private static final int[][] AUX_LIGHT_OFFSETS = {
            {0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}
    };
    /**
     * Level given to the placed light block; the removal sweep also uses it to recognise lights
     * this furnace placed.
     */
    private static final int AUX_LIGHT_LEVEL = 13;

    /**
     * Whether a light was placed and where, as an offset from the furnace. Persisted under the
     * SquiddyAux* keys so a reload can still find and remove it.
     */
    private boolean hasAuxLight = false;
    private int auxDx = 0;
    private int auxDy = 0;
    private int auxDz = 0;

    public SquiddyFurnaceBlockEntity(class_2338 pos, class_2680 state) {
        // Registers with the smelting recipe type, so inputs use ordinary furnace recipes.
        super(FabricPolymerBlocks.SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE, pos, state, class_3956.field_17546);
    }

    /** True while the furnace still has burn time left. */
    public boolean isVisuallyLitFromBurn() {
        // Reads the same property slot that serverTick uses to drive the lit state, so the two
        // agree after each tick.
        return field_17374.method_17390(0) > 0;
    }

    /**
     * Whether furnace display items should look lit. Off the server thread only the given state is read; otherwise
     * the live block state <em>or</em> the remaining burn time decides.
     */
    public static boolean litForVirtualItemDisplay(class_3218 world, class_2338 pos, class_2680 state) {
        MinecraftServer server = world.method_8503();
        // With a null server this check is skipped and the world is read directly below.
        if (server != null && !server.method_18854()) {
            // hasProperty is checked first because reading a property the state lacks throws.
            return state.method_28498(class_2741.field_12548) && state.method_11654(class_2741.field_12548);
        }
        // Either source is enough: a lit live state returns before the block entity is looked up,
        // and a furnace that still has burn time reads as lit even if its state has not caught up
        // yet.
        class_2680 at = world.method_8320(pos);
        if (at.method_28498(class_2741.field_12548) && at.method_11654(class_2741.field_12548)) {
            return true;
        }
        class_2586 be = world.method_8321(pos);
        if (be instanceof SquiddyFurnaceBlockEntity sfe) {
            return sfe.isVisuallyLitFromBurn();
        }
        return false;
    }

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("container.furnace");
    }

    @Override
    protected class_1703 method_5465(int syncId, class_1661 playerInventory) {
        // The menu shares field_17374, so the property values the tick updates reach an open
        // screen.
        return new class_3858(syncId, playerInventory, this, field_17374);
    }

    @Override
    public void method_11012() {
        // Only on a server world does the sweep clear neighbouring light blocks, and it runs
        // before the superclass removal.
        if (field_11863 != null && !field_11863.method_8608() && field_11863 instanceof class_3218 sw) {
            sweepPlacedAuxLightsAround(sw, method_11016());
        }
        super.method_11012();
    }

    public static void serverTick(class_3218 world, class_2338 pos, class_2680 state,
            SquiddyFurnaceBlockEntity blockEntity) {
        // The inherited furnace tick runs first so burn time is current before the lit state is
        // compared.
        class_2609.method_31651(world, pos, state, blockEntity);

        boolean shouldBeLit = blockEntity.field_17374.method_17390(0) > 0;
        // The state must carry the lit property; reading a missing property throws.
        boolean isLitState = state.method_11654(class_2741.field_12548);
        if (shouldBeLit != isLitState) {
            // Flag 3 notifies neighbours and updates clients. The state is re-read so the display
            // refresh and effects below see the value actually stored.
            world.method_8652(pos, state.method_11657(class_2741.field_12548, shouldBeLit), 3);
            state = world.method_8320(pos);
        }

        FabricSquiddyMiningController.refreshSquiddyFurnaceItemDisplayIfPresent(world, pos);

        blockEntity.tickLitEffects(world, pos, state);
    }

    private void tickLitEffects(class_3218 world, class_2338 pos, class_2680 state) {
        boolean lit = state.method_11654(class_2741.field_12548);
        if (lit) {
            ensureAuxLight(world, pos);
            spawnFurnaceParticles(world, pos, state);
        } else {
            removeAuxLightIfPresent(world, pos);
        }
    }

    /**
     * Smoke and flame particles at the front face; throttled to every 4th tick.
     */
    private void spawnFurnaceParticles(class_3218 world, class_2338 pos, class_2680 state) {
        // Continues only when the tick counter is a multiple of 4: counter 8 spawns, while 9 to 11
        // return here.
        if ((world.method_75260() & 3L) != 0L) {
            return;
        }
        class_2350 facing = state.method_11654(class_2741.field_12481);
        double x = (double) pos.method_10263() + 0.5D;
        double y = pos.method_10264();
        double z = (double) pos.method_10260() + 0.5D;
        // 0.52 from the block centre puts particles just beyond the front face, which sits at 0.5.
        double off = 0.52D;
        // Spreads particles along the face by a random amount in [-0.3, 0.3).
        double side = world.field_9229.method_43058() * 0.6D - 0.3D;
        double px = x + (double) facing.method_10148() * off;
        double pz = z + (double) facing.method_10165() * off;
        // Height runs from the block bottom up to 6/16 of a block.
        double py = y + world.field_9229.method_43058() * 6.0D / 16.0D;
        // For an X-axis facing the face spans z, so the spread goes into z; otherwise it goes into
        // x. Example: facing +x at (10, 64, 5) gives px 11.02 and pz 5.5 plus side.
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            pz += side;
        } else {
            px += side;
        }
        world.method_65096(class_2398.field_11251, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        world.method_65096(class_2398.field_11240, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /** Keeps a light block in the first free neighbouring position while the furnace is lit. */
    private void ensureAuxLight(class_3218 world, class_2338 pos) {
        // If the remembered cell still holds a light block, nothing is done. If something replaced
        // it, the flag is dropped and a new cell is searched.
        if (hasAuxLight) {
            class_2338 lp = pos.method_10069(auxDx, auxDy, auxDz);
            if (world.method_8320(lp).method_27852(class_2246.field_31037)) {
                return;
            }
            hasAuxLight = false;
        }
        for (int[] o : AUX_LIGHT_OFFSETS) {
            class_2338 lp = pos.method_10069(o[0], o[1], o[2]);
            // Only air cells are used, so no existing block is overwritten. If none of the six is
            // air, no light is placed and the scan repeats on the next lit tick.
            if (world.method_8320(lp).method_26215()) {
                class_2680 light = class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, AUX_LIGHT_LEVEL);
                // Flag 2 updates clients without neighbour notification. The offset is recorded
                // only when placement succeeds, and marking dirty gets it saved.
                if (world.method_8652(lp, light, 2)) {
                    hasAuxLight = true;
                    auxDx = o[0];
                    auxDy = o[1];
                    auxDz = o[2];
                    method_5431();
                    return;
                }
            }
        }
    }

    private void removeAuxLightIfPresent(class_3218 world, class_2338 pos) {
        if (!hasAuxLight) {
            return;
        }
        class_2338 lp = pos.method_10069(auxDx, auxDy, auxDz);
        // Only a light block is cleared, so a block placed into that cell since then is left
        // alone; the record is reset either way.
        if (world.method_8320(lp).method_27852(class_2246.field_31037)) {
            world.method_8652(lp, class_2246.field_10124.method_9564(), 2);
        }
        hasAuxLight = false;
        auxDx = auxDy = auxDz = 0;
        method_5431();
    }

    private void sweepPlacedAuxLightsAround(class_3218 world, class_2338 pos) {
        for (int[] o : AUX_LIGHT_OFFSETS) {
            class_2338 lp = pos.method_10069(o[0], o[1], o[2]);
            class_2680 st = world.method_8320(lp);
            // Any neighbouring light block at AUX_LIGHT_LEVEL is cleared, whatever offset was
            // recorded, so a light is still removed when the saved offset is stale.
            if (st.method_27852(class_2246.field_31037)
                    && st.method_11654(class_6089.field_31187) == AUX_LIGHT_LEVEL) {
                world.method_8652(lp, class_2246.field_10124.method_9564(), 2);
            }
        }
        hasAuxLight = false;
        auxDx = auxDy = auxDz = 0;
        method_5431();
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        // Written after the inherited furnace data; method_11014 reads the same keys back.
        view.method_71472("SquiddyAuxLight", hasAuxLight);
        view.method_71465("SquiddyAuxDx", auxDx);
        view.method_71465("SquiddyAuxDy", auxDy);
        view.method_71465("SquiddyAuxDz", auxDz);
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        // Missing keys default to no light at offset zero.
        hasAuxLight = view.method_71433("SquiddyAuxLight", false);
        auxDx = view.method_71424("SquiddyAuxDx", 0);
        auxDy = view.method_71424("SquiddyAuxDy", 0);
        auxDz = view.method_71424("SquiddyAuxDz", 0);
    }
}
