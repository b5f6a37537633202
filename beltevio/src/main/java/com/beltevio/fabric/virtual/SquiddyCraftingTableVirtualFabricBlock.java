/*
 * Registers a block that clients see as one fixed vanilla block state, while a Polymer element
 * holder draws the variant's item display on top with a crack overlay in front of it. The
 * constructor normalizes the variant key and sets a default direction property. Placement picks
 * the stored direction, and createElementHolder reads it back to yaw the display. The holder is
 * registered with FabricSquiddyMiningController so mining can drive setCrackStage and clearCrack,
 * and removal cancels pending chunk attachments and unregisters it. Accepted uses are forwarded to
 * the core block through a FabricPlayer wrapper.
 */
package com.beltevio.fabric.virtual;

import com.beltevio.engineapi.CustomBlock;
import com.beltevio.enginecore.SquiddyCraftingTable;
import com.beltevio.fabric.DeferredChunkAttachments;
import com.beltevio.fabric.FabricPlayer;
import com.beltevio.fabric.FabricSquiddyDisplayLighting;
import com.beltevio.fabric.FabricSquiddyDisplayStacks;
import com.beltevio.fabric.FabricSquiddyItemDisplayYaw;
import com.beltevio.fabric.FabricSquiddyMiningController;
import com.beltevio.fabric.SquiddyCraftingTableBlockEntity;

import eu.pb4.polymer.core.api.block.PolymerBlock;
import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Crafting table sent to clients as a barrier block with an item display on top; interaction is forwarded
 * to the core block.
 */
public final class SquiddyCraftingTableVirtualFabricBlock extends class_2248 implements PolymerBlock, BlockWithElementHolder, class_2343 {

    /**
     * After normalizeVariant this is always an entry of
     * SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS; it selects the display stack, and
     * only the value "squid" lets placement keep a player-relative direction.
     */
    private final String variantKey;
    /**
     * Receives every accepted interaction; this block keeps no crafting state of its own.
     */
    private final CustomBlock coreBlock;

    public SquiddyCraftingTableVirtualFabricBlock(class_4970.class_2251 settings, String variantKey, CustomBlock coreBlock) {
        super(settings);
        this.variantKey = normalizeVariant(variantKey);
        this.coreBlock = coreBlock;
        // The default state carries field_11043, the same fallback direction that placement and
        // createElementHolder use, so a state never placed through method_9605 still yields a
        // defined yaw.
        this.method_9590(this.method_9595().method_11664().method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    /**
     * Null becomes empty, and other keys are trimmed and lower-cased with Locale.ROOT so the
     * result does not depend on the default locale. Any key not in the list, including empty, is
     * replaced by the list's first entry; for example " Squid " becomes "squid" and is kept only
     * if the list contains it.
     */
    private static String normalizeVariant(String key) {
        String normalized = (key == null ? "" : key.trim().toLowerCase(Locale.ROOT));
        if (!SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.contains(normalized)) {
            normalized = SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.get(0);
        }
        return normalized;
    }

    public String squiddyVariantKey() {
        return this.variantKey;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The constructor, placement and createElementHolder all read or set this single direction
        // property, so it must be declared on the state.
        builder.method_11667(new class_2769[]{class_2741.field_12481});
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Face the player on horizontal axes only; variants other than "squid" always face north.
        class_2350 towardPlayer = ctx.method_8042().method_10153();
        // The opposite of ctx.method_8042() is kept only when its axis passes method_10179;
        // otherwise field_11043 is used.
        class_2350 facing = towardPlayer.method_10166().method_10179() ? towardPlayer : class_2350.field_11043;
        // This overrides the direction computed above, so variants other than "squid" end up with
        // field_11043 whatever the placement context.
        if (!"squid".equals(this.variantKey)) {
            facing = class_2350.field_11043;
        }
        return this.method_9564().method_11657(class_2741.field_12481, facing);
    }

    /**
     * Both Polymer hooks return the same fixed block whatever the state, so clients never see the
     * direction property; orientation reaches them only through the display element's yaw.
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
        // A state without the direction property (method_28498 false) falls back to field_11043
        // instead of failing on method_11654.
        class_2350 facing = initialBlockState.method_28498(class_2741.field_12481)
                ? initialBlockState.method_11654(class_2741.field_12481)
                : class_2350.field_11043;
        CraftingTableHolder holder = new CraftingTableHolder(world, pos, this.variantKey, facing);
        // Registration keyed by world and position lets the mining controller find this holder to
        // show crack stages; method_66388 removes it again.
        FabricSquiddyMiningController.registerHolder(world, pos, holder);
        return holder;
    }

    @Override
    public void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
        // A null world skips the cleanup, but the superclass call below still runs.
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

    // The table's block entity type is registered for these blocks; the entity defers the light
    // pulse for the table once it is in a server world.
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SquiddyCraftingTableBlockEntity(pos, state);
    }

    /**
     * Holds a base display yawed once from the placement direction, plus a crack overlay scaled to
     * 1.007 and nudged 0.002 forward so it sits just outside the base. The facing is never changed
     * after construction.
     */
    private static final class CraftingTableHolder extends ElementHolder
            implements FabricSquiddyMiningController.CrackableHolder {

        private final class_3218 world;
        private final class_2338 pos;
        private final String variantKey;
        private final ItemDisplayElement baseDisplay;
        private final ItemDisplayElement crackOverlay;
        private class_2350 facing;
        private int lastCrackStage;

        private CraftingTableHolder(class_3218 world, class_2338 pos, String variantKey, class_2350 facing) {
            this.world = world;
            this.pos = pos.method_10062();
            this.variantKey = variantKey;
            this.facing = facing == null ? class_2350.field_11043 : facing;

            class_1799 base = FabricSquiddyDisplayStacks.squiddyCraftingTable(variantKey);
            this.baseDisplay = new ItemDisplayElement(base);
            this.baseDisplay.setYaw(FabricSquiddyItemDisplayYaw.forHorizontalFacing(this.facing));
            this.addElement(this.baseDisplay);

            this.crackOverlay = new ItemDisplayElement();
            FabricSquiddyMiningController.trySetScale(this.crackOverlay, 1.007F);
            FabricSquiddyMiningController.trySetBillboardFixed(this.crackOverlay);
            FabricSquiddyMiningController.tryNudgeForward(this.crackOverlay, 0.002F);
            this.addElement(this.crackOverlay);

            // -1 means no crack is shown, so even a first stage of 0 differs from it and is
            // applied.
            this.lastCrackStage = -1;
        }

        @Override
        public void tick() {
            super.tick();
            // Lighting is recomputed each tick so both elements follow the light at the block's
            // position as it changes.
            FabricSquiddyDisplayLighting.applyBlockPositionLight(this.world, this.pos, this.baseDisplay,
                    this.crackOverlay);
        }

        @Override
        public void setCrackStage(int stage0to9) {
            // Negative stages clear the overlay; other values are clamped to 0..9, so 12 becomes
            // 9.
            if (stage0to9 < 0) {
                this.clearCrack();
                return;
            }
            int clamped = Math.max(0, Math.min(9, stage0to9));
            // A repeat of the current stage returns early, so the overlay stack is not re-sent
            // each time mining reports the same progress.
            if (clamped == this.lastCrackStage) {
                return;
            }
            this.lastCrackStage = clamped;
            class_1799 stack = FabricSquiddyMiningController.crackOverlayStack(clamped);
            FabricSquiddyMiningController.forceItemDisplayStack(this.crackOverlay, stack);
            // The yaw is reapplied with each stage so the overlay lines up with the base display's
            // facing.
            this.crackOverlay.setYaw(FabricSquiddyItemDisplayYaw.forHorizontalFacing(this.facing));
        }

        @Override
        public void clearCrack() {
            this.lastCrackStage = -1;
            // Resetting lastCrackStage to -1 together with an empty overlay stack guarantees that
            // the next non-negative stage is applied.
            FabricSquiddyMiningController.forceItemDisplayStack(this.crackOverlay, class_1799.field_8037);
        }
    }

    /**
     * Returns field_5811 without acting when world.method_8608() is true, when the hand is
     * anything but field_5808, or when the player is not a class_3222. Otherwise it wraps the
     * player in FabricPlayer, calls coreBlock.onBlockInteract and returns field_21466.
     */
    private class_1269 interact(class_1937 world, class_1657 player, class_1268 hand) {
        if (world.method_8608()) {
            return class_1269.field_5811;
        }
        if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        if (player instanceof class_3222 serverPlayer) {
            this.coreBlock.onBlockInteract(new FabricPlayer(serverPlayer));
            return class_1269.field_21466;
        }
        return class_1269.field_5811;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // This hook has no hand parameter, so it passes field_5808, which always satisfies
        // interact's hand check.
        return this.interact(world, player, class_1268.field_5808);
    }

    /**
     * Takes an explicit hand, so calls with any other hand value are turned away by interact.
     */
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return this.interact(world, player, hand);
    }
}
