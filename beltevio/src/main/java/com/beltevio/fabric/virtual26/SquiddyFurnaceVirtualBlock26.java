/*
 * A furnace block that clients see as a barrier, with its visible model drawn by item display
 * elements in a Polymer element holder. The block keeps a normalized variant key and passes it,
 * with the facing and lit values from the block state, into a Holder, which shows a furnace item
 * carrying custom model data, turned to match the facing. The holder re-reads the block state on
 * every tick, swapping the item when lit changes and rotating when facing changes, and reapplies
 * display light when the sampled light changes. Mining progress reaches the holder through the
 * CrackableHolder methods it implements, and it registers itself with the mining controller when
 * created. The furnace menu and server ticking go through SquiddyFurnaceBlockEntity.
 */
package com.beltevio.fabric.virtual26;

import com.beltevio.fabric.FabricPolymerBlocks;
import com.beltevio.fabric.FabricSquiddyMiningController26;
import com.beltevio.fabric.FabricSquiddyModelData26;
import com.beltevio.fabric.SquiddyFurnaceBlockEntity;
import com.beltevio.fabric.compat.CustomModelDataCompat26;
import com.beltevio.fabric.compat.DisplayLightCompat26;

import eu.pb4.polymer.core.api.block.PolymerBlock;
import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.BlockAwareAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

public final class SquiddyFurnaceVirtualBlock26 extends FurnaceBlock implements PolymerBlock, BlockWithElementHolder {

	/**
	 * A null key becomes "squid", and any other key is trimmed and lowercased, so " Glow " becomes
	 * "glow". Every holder gets this value to choose its model data.
	 */
	private final String variantKey;

	public SquiddyFurnaceVirtualBlock26(BlockBehaviour.Properties props, String variantKey) {
		super(props);
		this.variantKey = variantKey == null ? "squid" : variantKey.trim().toLowerCase(Locale.ROOT);
		// The default state must use only the two properties that createBlockStateDefinition adds.
		this.registerDefaultState(this.stateDefinition.any()
			.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
			.setValue(BlockStateProperties.LIT, false));
	}

	public String squiddyVariantKey() {
		return variantKey;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// The state holds only facing and lit, so every state of this block is one of 4 × 2
		// combinations.
		builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT);
	}

	@Override
	@Nullable
	public BlockState getStateForPlacement(BlockPlaceContext ctx) {
		// The furnace front turns back toward the placer, so a player looking north places a
		// furnace facing south.
		Direction towardPlayer = ctx.getHorizontalDirection().getOpposite();
		Direction facing = towardPlayer.getAxis().isHorizontal() ? towardPlayer : Direction.NORTH;
		return this.defaultBlockState()
			.setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
			.setValue(BlockStateProperties.LIT, false);
	}

	@Override
	public BlockState getPolymerBlockState(BlockState state, @Nullable PacketContext context) {
		// Every client gets a plain barrier, and the display elements supply everything the player
		// sees.
		return Blocks.BARRIER.defaultBlockState();
	}

	@Override
	public boolean tickElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
		// Returning true keeps the holder ticking, and Holder.tick depends on that for its light,
		// facing and lit updates.
		return true;
	}

	@Override
	@Nullable
	public ElementHolder createElementHolder(ServerLevel world, BlockPos pos, BlockState initialBlockState) {
		Direction facing = initialBlockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
		boolean lit = initialBlockState.getValue(BlockStateProperties.LIT);
		return new Holder(world, pos, variantKey, facing, lit);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.onPlace(state, level, pos, oldState, movedByPiston);

		if (level instanceof ServerLevel serverLevel) {
			// A change between two states of this block, such as lit toggling, keeps the existing
			// attachment. Only a new placement goes on to attach a holder.
			if (oldState.is(this)) {
				return;
			}

			try {
				// If an attachment already exists at this position, no second holder is added. Any
				// exception during setup is swallowed, so placement never fails because of the
				// display.
				if (BlockAwareAttachment.get(serverLevel, pos) != null) {
					return;
				}
				ElementHolder holder = createElementHolder(serverLevel, pos, state);
				if (holder != null) {
					ChunkAttachment.ofTicking(holder, serverLevel, pos);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		if (level instanceof ServerLevel sl) {
			try {
				// The mining controller learns of the break before the vanilla handling runs. Its
				// exceptions are swallowed, so the break still goes through.
				FabricSquiddyMiningController26.onBlockActuallyBroken(sl, pos, state);
			} catch (Throwable ignored) {
			}
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	@Nullable
	public ElementHolder createMovingElementHolder(
		ServerLevel world,
		BlockPos blockPos,
		BlockState blockState,
		@Nullable ElementHolder oldStaticElementHolder
	) {
		// An existing holder is reused when switching between moving and static, which keeps its
		// elements and its controller registration. A new one is built only when none is passed
		// in.
		if (oldStaticElementHolder != null) {
			return oldStaticElementHolder;
		}
		return createElementHolder(world, blockPos, blockState);
	}

	@Override
	@Nullable
	public ElementHolder createStaticElementHolder(
		ServerLevel world,
		BlockPos blockPos,
		BlockState blockState,
		@Nullable ElementHolder oldMovingElementHolder
	) {
		if (oldMovingElementHolder != null) {
			return oldMovingElementHolder;
		}
		return createElementHolder(world, blockPos, blockState);
	}

	/**
	 * Yaw follows the facing: south 0, west 90, north 180, east 270. Null and vertical directions
	 * fall back to 180, the same as north.
	 */
	private static float yawFor(Direction facing) {
		if (facing == null) return 180.0f;
		return switch (facing) {
			case SOUTH -> 0.0f;
			case WEST -> 90.0f;
			case NORTH -> 180.0f;
			case EAST -> 270.0f;
			default -> 180.0f;
		};
	}

	/**
	 * The item's model data depends on both the variant and lit, so toggling lit gives a different
	 * model number for the same variant.
	 */
	private static ItemStack stackFor(String variantKey, boolean lit) {
		ItemStack stack = new ItemStack(Items.FURNACE);
		int cmd = FabricSquiddyModelData26.furnace(variantKey, lit);
		CustomModelDataCompat26.set(stack, cmd);
		return stack;
	}

	private static final class Holder extends ElementHolder implements FabricSquiddyMiningController26.CrackableHolder {
		private final ServerLevel world;
		private final BlockPos pos;
		private final String variantKey;

		private final ItemDisplayElement base;
		private ItemDisplayElement crackOverlay;

		private Direction lastFacing;
		private boolean lastLit;
		private boolean crackActive;
		/**
		 * -1 means no stage is shown, so even stage 0 is treated as new the first time it arrives.
		 */
		private int lastCrackStage = -1;
		/**
		 * Starting at Integer.MIN_VALUE makes the first tick apply light unless the sample happens
		 * to equal that value.
		 */
		private int lastLightSample = Integer.MIN_VALUE;

		/**
		 * The reflective lookup result is shared by all holders. The flag is set before searching,
		 * so a search that finds nothing is not repeated.
		 */
		private static volatile Method REMOVE_ELEMENT_METHOD;
		private static volatile boolean LOOKED_UP_REMOVE_ELEMENT;

		private Holder(ServerLevel world, BlockPos pos, String variantKey, Direction facing, boolean lit) {
			this.world = world;
			this.pos = pos.immutable();
			this.variantKey = variantKey;

			this.base = new ItemDisplayElement(SquiddyFurnaceVirtualBlock26.stackFor(variantKey, lit));
			this.lastFacing = facing == null ? Direction.NORTH : facing;
			this.lastLit = lit;
			this.base.setYaw(yawFor(lastFacing));
			this.addElement(this.base);

			this.crackOverlay = null;
			FabricSquiddyMiningController26.registerHolder(world, this.pos, this);
		}

		/**
		 * Removal calls the first public one-argument removeElement found on ElementHolder. If no
		 * such method exists or the call throws, the element quietly stays.
		 */
		private void removeElementCompat(ItemDisplayElement el) {
			if (el == null) return;
			try {
				if (!LOOKED_UP_REMOVE_ELEMENT) {
					LOOKED_UP_REMOVE_ELEMENT = true;
					for (Method m : ElementHolder.class.getMethods()) {
						if (m.getName().equals("removeElement") && m.getParameterCount() == 1) {
							REMOVE_ELEMENT_METHOD = m;
							break;
						}
					}
				}
				Method rm = REMOVE_ELEMENT_METHOD;
				if (rm != null) {
					rm.invoke(this, el);
				}
			} catch (Throwable ignored) {
			}
		}

		@Override
		public void setCrackStage(int stage0to9) {
			// Any negative stage clears the overlay instead of showing one.
			if (stage0to9 < 0) {
				clearCrack();
				return;
			}
			this.crackActive = true;
			// A repeated stage only marks the crack as active, leaving the overlay element
			// untouched.
			if (stage0to9 == this.lastCrackStage) {
				return;
			}
			this.lastCrackStage = stage0to9;

			ItemStack st = FabricSquiddyMiningController26.crackOverlayStack(stage0to9);
			FabricSquiddyMiningController26.debugOnHolderStageApplied(stage0to9, st);

			if (this.crackOverlay != null) {
				// The overlay's item is updated in place when the controller can do so, and then
				// only light is reapplied. Otherwise the old element is removed and a new one is
				// built below.
				if (FabricSquiddyMiningController26.tryRefreshCrackOverlayItem(this.crackOverlay, st)) {
					DisplayLightCompat26.applyBlockPositionLight(world, pos, this.crackOverlay);
					return;
				}
				this.removeElementCompat(this.crackOverlay);
				this.crackOverlay = null;
			}

			ItemDisplayElement el = new ItemDisplayElement(st);
			// The head transform and fixed billboard are attempted on each new overlay, with the
			// outcome logged once. The overlay uses the same yaw as the base so the two line up.
			boolean headOk = FabricSquiddyMiningController26.tryApplyHeadItemDisplayTransform(el);
			boolean billboardOk = FabricSquiddyMiningController26.trySetBillboardFixed(el);
			FabricSquiddyMiningController26.logCrackOverlayBootstrapOnce(headOk, billboardOk);
			el.setYaw(yawFor(this.lastFacing));
			this.addElement(el);
			this.crackOverlay = el;
			DisplayLightCompat26.applyBlockPositionLight(world, pos, el);
		}

		@Override
		public void clearCrack() {
			this.crackActive = false;
			// Resetting to -1 means the next setCrackStage call rebuilds the overlay even for the
			// stage that was shown before.
			this.lastCrackStage = -1;
			if (this.crackOverlay != null) {
				this.removeElementCompat(this.crackOverlay);
				this.crackOverlay = null;
			}
		}

		@Override
		public void tick() {
			super.tick();

			int lightNow = DisplayLightCompat26.packedBlockSkySample(world, pos);
			// Light is reapplied to the base and the overlay only when the packed block and sky
			// sample changes, not on every tick.
			if (lightNow != this.lastLightSample) {
				this.lastLightSample = lightNow;
				DisplayLightCompat26.applyBlockPositionLight(world, pos, this.base);
				if (this.crackOverlay != null) {
					DisplayLightCompat26.applyBlockPositionLight(world, pos, this.crackOverlay);
				}
			}

			// The block state is re-read every tick because facing and lit can change without the
			// holder being rebuilt; only differences from the last seen values touch the elements.
			// A state without these properties (the furnace is gone) reads as unlit and north.
			BlockState st = world.getBlockState(pos);
			Direction facing = st.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
					? st.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
			boolean lit = st.hasProperty(BlockStateProperties.LIT) && st.getValue(BlockStateProperties.LIT);

			if (facing != this.lastFacing) {
				this.lastFacing = facing;
				this.base.setYaw(yawFor(this.lastFacing));
				if (this.crackOverlay != null) {
					// The overlay turns with the base so cracks stay on the same faces.
					this.crackOverlay.setYaw(yawFor(this.lastFacing));
				}
			}

			if (lit != this.lastLit) {
				this.lastLit = lit;
				ItemStack next = SquiddyFurnaceVirtualBlock26.stackFor(this.variantKey, lit);
				this.base.setItem(ItemStack.EMPTY);
				this.base.setItem(next);
			}
		}
	}

	@Override
	protected void openContainer(Level level, BlockPos pos, Player player) {
		// Only the server opens the menu.
		if (level.isClientSide()) {
			return;
		}
		BlockEntity be = level.getBlockEntity(pos);
		// If the block entity is missing or of another type, the click does nothing and no stat is
		// awarded.
		if (be instanceof SquiddyFurnaceBlockEntity furnaceBe) {
			player.openMenu(furnaceBe);
			player.awardStat(Stats.INTERACT_WITH_FURNACE);
		}
	}

	@Override
	@Nullable
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Each placement gets the custom furnace block entity in place of the vanilla one.
		return new SquiddyFurnaceBlockEntity(pos, state);
	}

	@Override
	@Nullable
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Clients and any other block entity type get no ticker. The type check is what lets the
		// lambda cast its argument to SquiddyFurnaceBlockEntity.
		if (!(level instanceof ServerLevel)) {
			return null;
		}
		if (type != FabricPolymerBlocks.SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE) {
			return null;
		}
		return (w, p, s, be) -> SquiddyFurnaceBlockEntity.serverTick((ServerLevel) w, p, s, (SquiddyFurnaceBlockEntity) be);
	}
}
