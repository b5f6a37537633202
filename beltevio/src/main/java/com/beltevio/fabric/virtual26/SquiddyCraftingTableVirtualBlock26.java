/*
 * A server-side crafting table that clients see as a barrier block, with its look drawn by a
 * display entity showing a crafting table item tagged with a model number chosen by the variant
 * key. The block keeps a horizontal facing, opens a crafting menu on main-hand use, and tells the
 * mining controller when a player breaks it. A Holder is built by createElementHolder, which
 * Polymer or onPlace calls, and onPlace skips this when an attachment already exists. Each Holder
 * registers itself with the mining controller, which drives setCrackStage and clearCrack. On its
 * ticks the Holder re-syncs light and yaw from the world.
 */
package com.beltevio.fabric.virtual26;

import com.beltevio.engineapi.CustomBlock;
import com.beltevio.fabric.FabricSquiddyMiningController26;
import com.beltevio.fabric.FabricSquiddyModelData26;
import com.beltevio.fabric.compat.CustomModelDataCompat26;
import com.beltevio.fabric.compat.DisplayLightCompat26;

import eu.pb4.polymer.core.api.block.PolymerBlock;
import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.BlockAwareAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SquiddyCraftingTableVirtualBlock26 extends CraftingTableBlock implements PolymerBlock, BlockWithElementHolder {

    private final String variantKey;
    private final CustomBlock coreBlock;

    public SquiddyCraftingTableVirtualBlock26(BlockBehaviour.Properties props, String variantKey, CustomBlock coreBlock) {
        super(props);
        // A null key becomes "squid"; anything else is trimmed and lowercased, so " Squid " also
        // becomes "squid" and turns with the placer.
        this.variantKey = variantKey == null ? "squid" : variantKey.trim().toLowerCase(Locale.ROOT);
        this.coreBlock = coreBlock;
        // Setting the facing here works only because createBlockStateDefinition added the property
        // to this block's state definition; setValue would throw otherwise.
        this.registerDefaultState(this.stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    public String squiddyVariantKey() {
        return variantKey;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Face the player horizontally.
        // Only the squid variant rotates; every other variant always faces NORTH.
        Direction d = ctx.getHorizontalDirection().getOpposite();
        if (!"squid".equals(this.variantKey)) {
            d = Direction.NORTH;
        }
        // A player looking east gives EAST here, and its opposite WEST faces them; the holder then
        // turns WEST into yaw 90.
        if (d.getAxis().isHorizontal()) {
            return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, d);
        }
        return this.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
    }

    @Override
    public BlockState getPolymerBlockState(BlockState blockState, @Nullable PacketContext packetContext) {
        // Clients see a barrier; the visible table is drawn by the display elements.
        return Blocks.BARRIER.defaultBlockState();
    }

    @Override
    public boolean tickElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
        // Returning true keeps the holder ticking, which runs the light and facing sync in
        // Holder.tick.
        return true;
    }

    @Nullable
    @Override
    public ElementHolder createElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
        // Only the facing at creation is used here; later changes are picked up by Holder.tick.
        Direction facing = initialBlockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return new Holder(world, pos, this.variantKey, facing);
    }

    @Override
    protected void onPlace(BlockState state, Level world, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, world, pos, oldState, moved);
        if (world instanceof ServerLevel sw) {
            // When the old state is this same block (for example only the facing changed), the
            // existing holder is kept rather than a second one being added.
            if (oldState.is(this)) return;
            try {
                // Avoid duplicates when an attachment already exists at this position.
                if (BlockAwareAttachment.get(sw, pos) != null) return;
                ElementHolder h = createElementHolder(sw, pos, state);
                if (h != null) {
                    // The holder is attached to the chunk as a ticking attachment; any error in
                    // this block is swallowed, so a failure leaves only the barrier visible to
                    // clients.
                    ChunkAttachment.ofTicking(h, sw, pos);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        if (world instanceof ServerLevel sw) {
            try {
                // The controller is told before the inherited destroy logic runs; its errors are
                // swallowed so the break still goes through.
                FabricSquiddyMiningController26.onBlockActuallyBroken(sw, pos, state);
            } catch (Throwable ignored) {
            }
        }
        return super.playerWillDestroy(world, pos, state, player);
    }

    @Nullable
    public ElementHolder createMovingElementHolder(ServerLevel world, BlockPos blockPos, BlockState blockState, @Nullable ElementHolder oldStaticElementHolder) {
        // An existing holder is handed over as is, so its elements and its controller registration
        // carry across; a new one is built only when none is given.
        if (oldStaticElementHolder != null) {
            return oldStaticElementHolder;
        }
        return this.createElementHolder(world, blockPos, blockState);
    }

    @Nullable
    public ElementHolder createStaticElementHolder(ServerLevel world, BlockPos blockPos, BlockState blockState, @Nullable ElementHolder oldMovingElementHolder) {
        if (oldMovingElementHolder != null) {
            return oldMovingElementHolder;
        }
        return this.createElementHolder(world, blockPos, blockState);
    }

    // Behavior: crafting.

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // On the client this returns SUCCESS without opening anything; the menu is opened on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Off-hand use passes, so only the main hand opens the menu and awards the stat.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        player.openMenu(menuProvider(level, pos));
        player.awardStat(Stats.INTERACT_WITH_CRAFTING_TABLE);
        return InteractionResult.CONSUME;
    }

    private MenuProvider menuProvider(Level level, BlockPos pos) {
        ContainerLevelAccess access = ContainerLevelAccess.create(level, pos);
        // stillValid is overridden to check the player against this block at the position instead
        // of the vanilla crafting table block, which would not match here and would close the
        // menu.
        return new SimpleMenuProvider((syncId, inv, player) -> new CraftingMenu(syncId, inv, access) {
            @Override
            public boolean stillValid(Player player) {
                return CraftingMenu.stillValid(access, player, SquiddyCraftingTableVirtualBlock26.this);
            }
        }, Component.translatable("container.crafting"));
    }

    @Nullable
    @Override
    public MenuProvider getMenuProvider(@NotNull BlockState state, Level level, @NotNull BlockPos pos) {
        return menuProvider(level, pos);
    }

    /**
     * South gives 0, west 90, north 180 and east 270; null or any vertical direction falls back to
     * 180, the north yaw.
     */
    private static float yawFor(@Nullable Direction facing) {
        if (facing == null) return 180f;
        return switch (facing) {
            case NORTH -> 180f;
            case SOUTH -> 0f;
            case WEST -> 90f;
            case EAST -> 270f;
            default -> 180f;
        };
    }

    private static ItemStack stackFor(String variantKey) {
        ItemStack st = new ItemStack(Items.CRAFTING_TABLE);
        // The model number comes from the variant key and is written onto the stack through the
        // compat helper.
        int cmd = FabricSquiddyModelData26.craftingTableItem(variantKey);
        CustomModelDataCompat26.set(st, cmd);
        return st;
    }

    /**
     * Owns the base display element and an optional crack overlay, both kept at the same yaw and
     * block light.
     */
    private static final class Holder extends ElementHolder implements FabricSquiddyMiningController26.CrackableHolder {
        private final ServerLevel world;
        private final BlockPos pos;
        private final String variantKey;
        private final ItemDisplayElement base;
        /**
         * Null whenever no crack is shown.
         */
        private ItemDisplayElement crackOverlay;
        private Direction lastFacing;

        private boolean crackActive;

        /**
         * A value of -1 means no stage is applied, so any stage from 0 to 9 counts as new.
         */
        private int lastCrackStage = -1;
        /**
         * Starting at Integer.MIN_VALUE makes the first tick's sample differ and apply light.
         */
        private int lastLightSample = Integer.MIN_VALUE;

        private Holder(ServerLevel world, BlockPos pos, String variantKey, @Nullable Direction facing) {
            this.world = world;
            this.pos = pos.immutable();
            this.variantKey = variantKey;

            this.base = new ItemDisplayElement(stackFor(variantKey));
            this.lastFacing = facing == null ? Direction.NORTH : facing;
            base.setYaw(yawFor(this.lastFacing));

            addElement(base);

            crackOverlay = null;

            // Registering here means every holder, whatever created it, can receive crack stages
            // from the controller.
            FabricSquiddyMiningController26.registerHolder(world, this.pos, this);
        }

        /**
         * The reflected method is looked up once and cached across all holders.
         */
        private static volatile java.lang.reflect.Method REMOVE_ELEMENT_METHOD;

        private static volatile boolean LOOKED_UP_REMOVE_ELEMENT;

        private void removeElementCompat(@Nullable ItemDisplayElement el) {
            if (el == null) return;
            try {
                // The flag is set before the scan, so a lookup that finds nothing is not retried
                // and later removals do nothing.
                if (!LOOKED_UP_REMOVE_ELEMENT) {
                    LOOKED_UP_REMOVE_ELEMENT = true;
                    // The first public method named removeElement with exactly one parameter is
                    // taken.
                    for (var m : ElementHolder.class.getMethods()) {
                        if (!m.getName().equals("removeElement")) continue;
                        if (m.getParameterCount() != 1) continue;
                        REMOVE_ELEMENT_METHOD = m;
                        break;
                    }
                }
                var m = REMOVE_ELEMENT_METHOD;
                if (m != null) {
                    m.invoke(this, el);
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void setCrackStage(int stage0to9) {
            // Any negative stage clears the overlay and resets the state, as clearCrack does.
            if (stage0to9 < 0) {
                clearCrack();
                return;
            }
            crackActive = true;

            // A repeated stage returns early so the same item is not sent again.
            if (stage0to9 == lastCrackStage) return;
            lastCrackStage = stage0to9;

            ItemStack st = FabricSquiddyMiningController26.crackOverlayStack(stage0to9);
            FabricSquiddyMiningController26.debugOnHolderStageApplied(stage0to9, st);

            if (crackOverlay != null) {
                // The controller first tries to swap the item on the existing overlay; if that
                // works only the light is reapplied, otherwise the old element is removed and a
                // new one built.
                if (FabricSquiddyMiningController26.tryRefreshCrackOverlayItem(crackOverlay, st)) {
                    DisplayLightCompat26.applyBlockPositionLight(world, pos, crackOverlay);
                    return;
                }
                removeElementCompat(crackOverlay);
                crackOverlay = null;
            }

            ItemDisplayElement el = new ItemDisplayElement(st);

            // Both results are passed to the controller's log-once hook whether they succeed or
            // fail.
            boolean headOk = FabricSquiddyMiningController26.tryApplyHeadItemDisplayTransform(el);
            boolean billboardOk = FabricSquiddyMiningController26.trySetBillboardFixed(el);
            FabricSquiddyMiningController26.logCrackOverlayBootstrapOnce(headOk, billboardOk);

            // The new overlay takes the current yaw so it lines up with the base element.
            el.setYaw(yawFor(this.lastFacing));

            addElement(el);
            crackOverlay = el;

            // Light is applied at once rather than waiting for the next change in the light
            // sample.
            DisplayLightCompat26.applyBlockPositionLight(world, pos, el);
        }

        @Override
        public void clearCrack() {
            crackActive = false;
            // Resetting to -1 makes the next stage rebuild the overlay even if it equals the last
            // one.
            lastCrackStage = -1;
            if (crackOverlay != null) {
                removeElementCompat(crackOverlay);
                crackOverlay = null;
            }
        }

        @Override
        public void tick() {
            super.tick();

            // Light is reapplied to both elements only when the packed sample changes, not on
            // every tick.
            int lightNow = DisplayLightCompat26.packedBlockSkySample(world, pos);
            if (lightNow != lastLightSample) {
                lastLightSample = lightNow;
                DisplayLightCompat26.applyBlockPositionLight(world, pos, base);
                if (crackOverlay != null) DisplayLightCompat26.applyBlockPositionLight(world, pos, crackOverlay);
            }

            BlockState st = world.getBlockState(pos);
            // Facing is read from the live block state each tick, so a rotation after creation
            // turns both elements; a state without the property (the table is gone) reads as north.
            Direction facing = st.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? st.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
            // Yaw is updated only on a change, and the overlay, if present, is turned together
            // with the base.
            if (facing != lastFacing) {
                lastFacing = facing;
                base.setYaw(yawFor(facing));
                if (crackOverlay != null) crackOverlay.setYaw(yawFor(facing));
            }
        }
    }
}
