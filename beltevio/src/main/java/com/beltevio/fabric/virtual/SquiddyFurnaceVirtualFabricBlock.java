/*
 * Registers a class_2363 subclass that clients see as one fixed vanilla block state, while a
 * Polymer element holder shows the variant's furnace item display and a crack overlay. The block
 * state holds a direction property and the boolean property field_12548, and the block entity
 * ticks only on class_3218 worlds through SquiddyFurnaceBlockEntity.serverTick. FurnaceHolder
 * seeds its display from the initial state. Afterwards each tick rereads the state and the block
 * entity's lit flag, rebuilding the display only when either value changes, and ticks off the
 * server thread queue at most one pending refresh. Use opens the block entity's class_3908 menu
 * unless player.method_5715() is true.
 */
package com.beltevio.fabric.virtual;

import com.mojang.serialization.MapCodec;
import com.beltevio.enginecore.SquiddyFurnace;
import com.beltevio.fabric.DeferredChunkAttachments;
import com.beltevio.fabric.FabricPolymerBlocks;
import com.beltevio.fabric.FabricSquiddyDisplayLighting;
import com.beltevio.fabric.FabricSquiddyDisplayStacks;
import com.beltevio.fabric.FabricSquiddyItemDisplayYaw;
import com.beltevio.fabric.FabricSquiddyMiningController;
import com.beltevio.fabric.SquiddyFurnaceBlockEntity;

import eu.pb4.polymer.core.api.block.PolymerBlock;
import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2363;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Furnace sent to clients as a barrier block with an item display that follows the lit state and
 * {@link class_2741#field_12481}.
 */
public final class SquiddyFurnaceVirtualFabricBlock extends class_2363 implements PolymerBlock, BlockWithElementHolder {

    /**
     * Normalized against SquiddyFurnace.VARIANT_KEYS and passed to every display stack the holder
     * builds.
     */
    private final String variantKey;

    public SquiddyFurnaceVirtualFabricBlock(class_4970.class_2251 settings, String variantKey) {
        super(settings);
        this.variantKey = normalizeVariant(variantKey);
        // The default state has field_11043 and field_12548 false, matching FurnaceHolder's
        // initial lastFacing and lastLit.
        this.method_9590(this.method_9595().method_11664()
                .method_11657(class_2741.field_12481, class_2350.field_11043)
                .method_11657(class_2741.field_12548, false));
    }

    /**
     * Behaves like the crafting table's normalization: null or an unlisted key, after trimming and
     * Locale.ROOT lower-casing, falls back to the first variant key.
     */
    private static String normalizeVariant(String key) {
        String normalized = (key == null ? "" : key.trim().toLowerCase(Locale.ROOT));
        if (!SquiddyFurnace.VARIANT_KEYS.contains(normalized)) {
            normalized = SquiddyFurnace.VARIANT_KEYS.get(0);
        }
        return normalized;
    }

    public String squiddyVariantKey() {
        return this.variantKey;
    }

    @Override
    protected MapCodec<? extends class_2363> method_53969() {
        // MapCodec.unit(this) encodes no fields and always decodes to this same instance, so the
        // variant and settings travel with the instance rather than the codec.
        return MapCodec.unit(this);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The constructor's default state sets both properties, so both must be declared here.
        builder.method_11667(new class_2769[]{class_2741.field_12481, class_2741.field_12548});
    }

    /**
     * Both Polymer hooks return the same fixed block for every state, so lit and direction reach
     * clients only through the display element.
     */
    public class_2248 getPolymerBlock(class_2680 state) {
        return class_2246.field_10499;
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        return class_2246.field_10499.method_9564();
    }

    @Nullable
    @Override
    public ElementHolder createElementHolder(class_3218 world, class_2338 pos, class_2680 initialBlockState) {
        // The block's own item from method_8389 is handed to the holder, which passes it to
        // FabricSquiddyDisplayStacks.squiddyFurnace for every stack it builds.
        FurnaceHolder holder = new FurnaceHolder(world, pos, this.variantKey, this.method_8389());
        // initFrom runs before the holder is returned, so the display has a stack and yaw before
        // its first tick.
        holder.initFrom(initialBlockState);
        // Registration lets the mining controller send crack stages to this holder; method_66388
        // unregisters it on removal.
        FabricSquiddyMiningController.registerHolder(world, pos, holder);
        return holder;
    }

    @Override
    public void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
        // A null world skips the cleanup, but the superclass call still runs.
        if (world != null) {
            DeferredChunkAttachments.cancelPending(world, pos);
            FabricSquiddyMiningController.unregisterHolder(world, pos);
        }
        super.method_66388(state, world, pos, moved);
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        return super.method_9576(world, pos, state, player);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SquiddyFurnaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Tickers are handed out only for class_3218 worlds and only for
        // SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE, and every other case gets null, which is what makes
        // both casts inside the lambda hold.
        if (world instanceof class_3218) {
            if (type != FabricPolymerBlocks.SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE) {
                return null;
            }
            return (tickWorld, tickPos, tickState, tickEntity) -> SquiddyFurnaceBlockEntity.serverTick((class_3218) tickWorld, tickPos, tickState,
                    (SquiddyFurnaceBlockEntity) tickEntity);
        }
        return null;
    }

    @Override
    protected void method_17025(class_1937 world, class_2338 pos, class_1657 player) {
        // Nothing opens unless the block entity at pos implements class_3908.
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity instanceof class_3908 factory) {
            player.method_17355(factory);
        }
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // This hook has no hand parameter, so it delegates with field_5808.
        return this.onUse(state, world, pos, player, class_1268.field_5808, hit);
    }

    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The menu opens only on a class_3218 world and only when player.method_5715() is false,
        // yet field_21466 is returned in every case, including when nothing opened.
        if (world instanceof class_3218 && !player.method_5715()) {
            this.method_17025(world, pos, player);
        }
        return class_1269.field_21466;
    }

    /**
     * Remembers the last lit flag and direction applied to the display so that updates re-send the
     * stack only on a change. The crack overlay is built with the same 1.007 scale and 0.002 nudge
     * as the crafting table's.
     */
    private static final class FurnaceHolder extends ElementHolder
            implements FabricSquiddyMiningController.CrackableHolder, FabricSquiddyMiningController.SquiddyFurnaceItemDisplayRefresh {

        private final class_3218 world;
        private final class_2338 pos;
        private final String variantKey;
        private final class_1792 blockItem;
        private final ItemDisplayElement display;
        private final ItemDisplayElement crackOverlay;
        private boolean lastLit;
        private class_2350 lastFacing;
        private int lastCrackStage;
        /**
         * Limits off-thread ticks to one queued refresh at a time. The flag is cleared inside the
         * task before the refresh runs, so a tick arriving during that refresh may queue the next
         * one.
         */
        private final AtomicBoolean visualRefreshQueued = new AtomicBoolean(false);

        private FurnaceHolder(class_3218 world, class_2338 pos, String variantKey, class_1792 blockItem) {
            this.world = world;
            this.pos = pos.method_10062();
            this.variantKey = variantKey;
            this.blockItem = blockItem;
            this.display = new ItemDisplayElement();
            this.addElement(this.display);

            this.crackOverlay = new ItemDisplayElement();
            FabricSquiddyMiningController.trySetScale(this.crackOverlay, 1.007F);
            FabricSquiddyMiningController.trySetBillboardFixed(this.crackOverlay);
            FabricSquiddyMiningController.tryNudgeForward(this.crackOverlay, 0.002F);
            this.addElement(this.crackOverlay);

            this.lastLit = false;
            this.lastFacing = class_2350.field_11043;
            this.lastCrackStage = -1;
        }

        void initFrom(class_2680 state) {
            // Both reads are guarded by method_28498, so a state lacking the properties yields
            // false and field_11043 instead of failing.
            boolean lit = state.method_28498(class_2741.field_12548) && state.method_11654(class_2741.field_12548);
            class_2350 facing = state.method_28498(class_2741.field_12481)
                    ? state.method_11654(class_2741.field_12481)
                    : class_2350.field_11043;
            // Recording the initial values means the first tick's updateDisplayFromWorld rebuilds
            // only if the world already differs from this state.
            this.lastLit = lit;
            this.lastFacing = facing;
            class_1799 stack = FabricSquiddyDisplayStacks.squiddyFurnace(this.blockItem, this.variantKey, lit);
            this.display.setItem(stack);
            this.display.setYaw(FabricSquiddyItemDisplayYaw.forHorizontalFacing(facing));
        }

        @Override
        public void tick() {
            super.tick();
            FabricSquiddyDisplayLighting.applyBlockPositionLight(this.world, this.pos, this.display, this.crackOverlay);
            // A null world returns after the lighting call and never reaches the state refresh.
            if (this.world == null) {
                return;
            }
            MinecraftServer server = this.world.method_8503();
            // With no server instance, or when method_18854 reports the current thread, the
            // refresh runs inline.
            if (server == null) {
                this.updateDisplayFromWorld();
                return;
            }
            if (server.method_18854()) {
                this.updateDisplayFromWorld();
                return;
            }
            // Off the server thread: queue a single refresh onto it.
            if (this.visualRefreshQueued.compareAndSet(false, true)) {
                server.execute(() -> {
                    this.visualRefreshQueued.set(false);
                    this.updateDisplayFromWorld();
                });
            }
        }

        private void updateDisplayFromWorld() {
            class_2680 state = this.world.method_8320(this.pos);
            // The lit flag comes from SquiddyFurnaceBlockEntity.litForVirtualItemDisplay, which is
            // also given the state, and the direction comes from the state with a field_11043
            // fallback.
            boolean lit = SquiddyFurnaceBlockEntity.litForVirtualItemDisplay(this.world, this.pos, state);
            class_2350 facing = state.method_28498(class_2741.field_12481)
                    ? state.method_11654(class_2741.field_12481)
                    : class_2350.field_11043;
            // Only a change in either value calls apply. For example, going from unlit to lit with
            // the same direction rebuilds the stack once, and later ticks with the same values do
            // nothing.
            if (lit != this.lastLit || facing != this.lastFacing) {
                this.lastLit = lit;
                this.lastFacing = facing;
                this.apply(lit, facing);
            }
        }

        @Override
        public void refreshSquiddyFurnaceItemDisplay() {
            this.updateDisplayFromWorld();
        }

        private void apply(boolean lit, class_2350 facing) {
            class_1799 stack = FabricSquiddyDisplayStacks.squiddyFurnace(this.blockItem, this.variantKey, lit);
            // Unlike initFrom's setItem, this replaces the stack through
            // FabricSquiddyMiningController.forceItemDisplayStack.
            FabricSquiddyMiningController.forceItemDisplayStack(this.display, stack);
            this.display.setYaw(FabricSquiddyItemDisplayYaw.forHorizontalFacing(facing));
        }

        @Override
        public void setCrackStage(int stage0to9) {
            // Negative stages clear the overlay; other values are clamped to 0..9, and a clamped
            // value equal to lastCrackStage returns early.
            if (stage0to9 < 0) {
                this.clearCrack();
                return;
            }
            int clamped = Math.max(0, Math.min(9, stage0to9));
            if (clamped == this.lastCrackStage) {
                return;
            }
            this.lastCrackStage = clamped;
            class_1799 stack = FabricSquiddyMiningController.crackOverlayStack(stage0to9);
            FabricSquiddyMiningController.forceItemDisplayStack(this.crackOverlay, stack);
            // The overlay yaw follows lastFacing, so a stage set after the furnace has turned
            // matches the display's current direction.
            this.crackOverlay.setYaw(FabricSquiddyItemDisplayYaw.forHorizontalFacing(this.lastFacing));
        }

        @Override
        public void clearCrack() {
            this.lastCrackStage = -1;
            // Resetting lastCrackStage to -1 with an empty overlay stack guarantees that the next
            // non-negative stage is applied.
            FabricSquiddyMiningController.forceItemDisplayStack(this.crackOverlay, class_1799.field_8037);
        }
    }
}
