/*
 * Lets players paint on paintable plank blocks with dyes or an ink sac by feeding Fabric server
 * events into one shared PaintSessionManager. A right-click on a plank, a right-click on an item
 * frame attached to one, or a plain item use with a colored dye or ink sac calls startDrawing.
 * startDrawing marks paint input, flushes pending commands from PaintablePlankRecording and draws
 * them into the world. An end-of-tick loop then polls every online player. It works out whether
 * the player is using a dye, abandons the stroke on release or when idle, and otherwise records a
 * view raycast for that tick. All handlers share the static SESSIONS manager and two per-player
 * maps keyed by UUID, and register installs every handler.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;
import com.beltevio.engineapi.paint.PaintCommand;
import com.beltevio.engineapi.paint.PaintablePlankRayHit;
import com.beltevio.enginecore.painttablet.PaintSessionManager;
import com.beltevio.enginecore.painttablet.PaintablePlankRecording;
import com.beltevio.fabric.paint.PaintPremiumGate;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class FabricBlockInteractionListener26 {
    private FabricBlockInteractionListener26() {
    }

    /**
     * Reach of the painting raycast in blocks, measured from the eyes along the normalized look
     * vector.
     */
    private static final double DRAW_RAYCAST_RANGE = 64.0D;
    /**
     * Passed to the session manager, whose pruneInactive runs at the start of every server tick
     * with the current tick count.
     */
    private static final int SESSION_TIMEOUT_TICKS = 8;

    /**
     * One manager for all players, shared by the tick loop, startDrawing and
     * recordViewRaycastTick, which all key their calls by player UUID.
     */
    private static final PaintSessionManager SESSIONS = new PaintSessionManager(SESSION_TIMEOUT_TICKS);

    // Track whether the player was using a drawing dye last tick (to detect release)
    private static final java.util.Map<java.util.UUID, Boolean> WAS_USING_DYE = new java.util.concurrent.ConcurrentHashMap<>();
    /** Last server tick when use-on-plank was handled virtually. */
    private static final Map<UUID, Integer> LAST_VIRTUAL_PAINT_INTERACT_TICK = new ConcurrentHashMap<>();

    /**
     * A stack counts as a drawing tool when getColorFromDye gives anything other than -1, or when
     * it is a black drawing stack.
     */
    private static boolean isDrawingStack(ItemStack stack) {
        return FabricPolymerBlocks.getColorFromDye(stack) != -1 || FabricPolymerBlocks.isBlackDrawingStack(stack);
    }

    private static Face toFace(Direction dir) {
        return switch (dir) {
            case NORTH -> Face.NORTH;
            case SOUTH -> Face.SOUTH;
            case WEST -> Face.WEST;
            case EAST -> Face.EAST;
            case UP -> Face.UP;
            case DOWN -> Face.DOWN;
        };
    }

    private static BlockPos3i toPos(BlockPos pos) {
        return BlockPos3i.of(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Traces from the eyes 64 blocks along the view against block outlines, ignoring fluids. It
     * returns null unless the first block hit is a paintable plank that holds a
     * PaintTabletBlockEntity. Hit coordinates are made local to the block: a hit at x=10.25 on the
     * block at x=10 gives hx=0.25.
     */
    @Nullable
    private static PaintablePlankRayHit resolvePaintablePlankRayHit(ServerPlayer player, Level level) {
        var eye = player.getEyePosition(1.0f);
        var look = player.getViewVector(1.0f).normalize();
        var end = eye.add(look.x * DRAW_RAYCAST_RANGE, look.y * DRAW_RAYCAST_RANGE, look.z * DRAW_RAYCAST_RANGE);

        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) return null;

        BlockPos pos = hit.getBlockPos();
        if (!FabricPolymerBlocks.isPaintablePlankBlock(level.getBlockState(pos).getBlock())) return null;
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof PaintTabletBlockEntity)) return null;

        Direction face = hit.getDirection();
        var hp = hit.getLocation();
        double hx = hp.x - pos.getX();
        double hy = hp.y - pos.getY();
        double hz = hp.z - pos.getZ();
        return new PaintablePlankRayHit(toPos(pos), toFace(face), hx, hy, hz);
    }

    /**
     * Applies two checks, and any Throwable in either one counts as not using. The fallback
     * compares remaining use ticks with the use duration: with max 72000 and left 71990 the player
     * is using, while left equal to max means use has not started ticking.
     */
    private static boolean isUsingMainHandDye(ServerPlayer player) {
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!isDrawingStack(main)) return false;

        // Vanilla-ish check first.
        try {
            if (player.isUsingItem() && player.getUsedItemHand() == InteractionHand.MAIN_HAND) return true;
        } catch (Throwable ignored) {}

        // Fallback: infer usage from the active use item's remaining ticks.
        try {
            ItemStack active = player.getUseItem();
            if (active.isEmpty() || !isDrawingStack(active)) return false;
            int max = player.getUseItem().getUseDuration(player);
            int left = player.getUseItemRemainingTicks();
            return max > 0 && left < max;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Replays flushed commands as world edits by turning the engine positions and face back into
     * Minecraft types. A command that the premium gate rejects is skipped on its own, and the rest
     * are still drawn. A null or empty list, or a level that is not a ServerLevel, draws nothing.
     */
    private static void drawFlushed(ServerPlayer player, List<PaintCommand> commands) {
        if (commands == null || commands.isEmpty()) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        for (PaintCommand cmd : commands) {
            if (PaintPremiumGate.shouldSkipFlushedStroke(player, cmd.colorId)) continue;
            BlockPos fromBlockPos = new BlockPos(cmd.fromPos.x, cmd.fromPos.y, cmd.fromPos.z);
            BlockPos toBlockPos = new BlockPos(cmd.toPos.x, cmd.toPos.y, cmd.toPos.z);
            Direction direction = switch (cmd.face) {
                case NORTH -> Direction.NORTH;
                case SOUTH -> Direction.SOUTH;
                case WEST -> Direction.WEST;
                case EAST -> Direction.EAST;
                case UP -> Direction.UP;
                case DOWN -> Direction.DOWN;
            };
            PaintTabletBlockEntity.drawLineAcrossBlocks(
                    level,
                    fromBlockPos,
                    toBlockPos,
                    direction,
                    cmd.x0,
                    cmd.y0,
                    cmd.x1,
                    cmd.y1,
                    cmd.radius,
                    cmd.colorId
            );
        }
    }

    /**
     * Input is marked before the flush so the session sees this tick as active. The supplier lets
     * the recording take a fresh view raycast on demand with usingMainHandDye false. Any commands
     * it returns are drawn at once.
     */
    public static void startDrawing(ServerPlayer player) {
        MinecraftServer server = null;
        try {
            if (player.level() instanceof ServerLevel sl) server = sl.getServer();
        } catch (Throwable ignored) {}
        // server stays null only when the level is not a ServerLevel or the lookup threw, and
        // serverTick then supplies a tick.
        int tick = server != null ? server.getTickCount() : serverTick(player);
        SESSIONS.markPaintInput(player.getUUID(), tick);
        List<PaintCommand> flush = PaintablePlankRecording.startDrawingAndFlush(
                SESSIONS,
                player.getUUID(),
                tick,
                () -> recordViewRaycastTick(player, player.level(), false)
        );
        drawFlushed(player, flush);
    }

    /** Records a virtual paint-on-plank interaction for the current server tick. */
    public static void noteVirtualPaintInteract(ServerPlayer player) {
        if (player == null) return;
        int tick = serverTick(player);
        // The tick loop compares this value with the current tick for exact equality, so a virtual
        // interaction counts as use only during the tick it was noted.
        LAST_VIRTUAL_PAINT_INTERACT_TICK.put(player.getUUID(), tick);
    }

    /**
     * Prefers the server tick count, which every player shares. The fallback player.tickCount is a
     * per-player counter and does not line up with it.
     */
    private static int serverTick(ServerPlayer player) {
        try {
            if (player.level() instanceof ServerLevel sl) return sl.getServer().getTickCount();
        } catch (Throwable ignored) {}
        return player.tickCount;
    }

    /** Raycasts the player's view and records it as merge-cursor input for the paint session. */
    public static void recordViewRaycastTick(ServerPlayer player, Level level, boolean usingMainHandDye) {
        // A null hit, where the view does not land on a plank, is still passed to the recording
        // for this tick.
        PaintablePlankRayHit hit = resolvePaintablePlankRayHit(player, level);
        int tick = serverTick(player);
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        byte colorId = FabricPolymerBlocks.getColorFromDye(stack);
        // The premium gate is consulted only for colored dyes, and its result is recorded as
        // premiumBlocked.
        boolean premiumBlocked = colorId != (byte) -1
                && PaintPremiumGate.blockColoredPaintWithMessageIfNeeded(player, stack);
        // Brush input is the stack count for a colored dye or an ink sac, and a fixed 5 otherwise.
        // For example, 3 red dyes give 3, while a black drawing stack that is not an ink sac gives
        // 5.
        boolean stackSizesAffectBrush = colorId != (byte) -1 || stack.getItem() == Items.INK_SAC;
        int stackCountForBrush = stackSizesAffectBrush ? stack.getCount() : 5;
        PaintablePlankRecording.recordViewRaycastTick(
                SESSIONS,
                player.getUUID(),
                tick,
                usingMainHandDye,
                hit,
                stackCountForBrush,
                colorId,
                premiumBlocked,
                true,
                false
        );
    }

    public static void register() {
        // Per-tick paint polling: records view raycasts while drawing and abandons idle strokes.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int tick = server.getTickCount();
            // Idle sessions are pruned before any player is polled, so input marked in this tick
            // is not pruned until a later tick.
            SESSIONS.pruneInactive(tick);

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                UUID pid = player.getUUID();
                boolean vanillaUsing = isUsingMainHandDye(player);
                int lastVirtual = LAST_VIRTUAL_PAINT_INTERACT_TICK.getOrDefault(pid, Integer.MIN_VALUE);
                boolean virtualUsing = lastVirtual == tick;
                // Use means either the vanilla or fallback use state or a virtual interaction
                // noted in this same tick.
                boolean using = vanillaUsing || virtualUsing;
                boolean wasUsing = WAS_USING_DYE.getOrDefault(pid, false);
                // The new state is stored before the checks that follow, so the release edge fires
                // on exactly one tick.
                WAS_USING_DYE.put(pid, using);

                // Release edge with a colored dye: forget the stroke continuation and abandon the stroke.
                if (!using && wasUsing) {
                    ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
                    // Only a colored dye ends the stroke on release. An ink sac or black stack
                    // falls through to the idle check below.
                    if (FabricPolymerBlocks.getColorFromDye(main) != (byte) -1) {
                        try {
                            SESSIONS.clearPaperStrokeContinuation(pid);
                        } catch (Throwable ignored) {
                        }
                        SESSIONS.abandonStroke(pid);
                        continue;
                    }
                }

                if (using) {
                    SESSIONS.markPaintInput(pid, tick);
                }

                // Input marked within the 20-tick window passed here keeps raycasts recording
                // after release.
                boolean recent = SESSIONS.isRecentPaintInput(pid, tick, 20);
                boolean continuation = SESSIONS.isPaperStrokeContinuationActive(pid);
                if (!using && !recent && !continuation) {
                    SESSIONS.abandonStroke(pid);
                    continue;
                }

                // Reached only while using, after recent input, or while a paper stroke
                // continuation is active.
                recordViewRaycastTick(player, player.level(), using);
            }
        });

        // Right-click on a paintable plank: delegate non-dye interactions, otherwise start drawing.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.isClientSide()) return InteractionResult.PASS;
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp) {
                // While a delegated interaction is in progress, the event passes through
                // untouched.
                if (PaintTabletBlockEntity.isDelegatedInteractInProgress()) return InteractionResult.PASS;
                BlockPos pos = hitResult.getBlockPos();
                if (!FabricPolymerBlocks.isPaintablePlankBlock(world.getBlockState(pos).getBlock())) return InteractionResult.PASS;

                if (world instanceof net.minecraft.server.level.ServerLevel sl) {
                    // When delegation handles the click it returns SUCCESS. Otherwise the click
                    // starts a drawing stroke and is consumed.
                    if (PaintTabletBlockEntity.delegateNonDyeInteractAt(
                            sp, sl, pos, hitResult.getDirection(), hitResult.getLocation()
                    )) {
                        return InteractionResult.SUCCESS;
                    }
                }

                startDrawing(sp);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        });

        // ItemFrame on plank — right-click (drawing or delegated) or left-click (attack event)
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide()) return InteractionResult.PASS;
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp) {
                if (entity instanceof ItemFrame frame) {
                    if (PaintTabletBlockEntity.isDelegatedInteractInProgress()) return InteractionResult.PASS;
                    Direction face = trueFacing(frame);
                    // The frame hangs one block out from the block it sits on. A frame facing UP
                    // at y=65 is attached to the block at y=64.
                    BlockPos attachedPos = frame.blockPosition().relative(face.getOpposite());
                    if (!FabricPolymerBlocks.isPaintablePlankBlock(world.getBlockState(attachedPos).getBlock()))
                        return InteractionResult.PASS;

                    if (world instanceof ServerLevel level) {
                        // The hit result may be null, in which case the frame's own position
                        // stands in as the hit point.
                        Vec3 hitPos = hit != null ? hit.getLocation() : frame.position();
                        if (PaintTabletBlockEntity.delegateNonDyeInteractAt(sp, level, attachedPos, face, hitPos)) {
                            return InteractionResult.SUCCESS;
                        }
                    }

                    startDrawing(sp);
                    return InteractionResult.CONSUME;
                }
            }
            return InteractionResult.PASS;
        });
        // A left-click on a frame attached to a plank is sent to the tablet's onAttacked. It
        // returns CONSUME even when no tablet entity is found there, so the attack is not passed
        // on.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide()) return InteractionResult.PASS;
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp) {
                if (entity instanceof ItemFrame frame) {
                    Direction face = trueFacing(frame);
                    BlockPos attachedPos = frame.blockPosition().relative(face.getOpposite());
                    if (!FabricPolymerBlocks.isPaintablePlankBlock(world.getBlockState(attachedPos).getBlock())) return InteractionResult.PASS;

                    BlockEntity entityAtPos = world.getBlockEntity(attachedPos);
                    if (entityAtPos instanceof PaintTabletBlockEntity be) {
                        be.onAttacked(sp);
                    }
                    return InteractionResult.CONSUME;
                }
            }
            return InteractionResult.PASS;
        });

        // USE_ITEM without a block hit: start drawing when holding a colored dye or an ink sac.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            if (level.isClientSide()) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp) {
                if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
                ItemStack main = sp.getItemInHand(InteractionHand.MAIN_HAND);
                byte colorId = FabricPolymerBlocks.getColorFromDye(main);
                boolean allowFar = colorId != (byte) -1 || main.getItem() == Items.INK_SAC;
                if (!allowFar) return InteractionResult.PASS;
                startDrawing(sp);
                // Returns PASS after starting to draw, so normal item use still proceeds.
                return InteractionResult.PASS;
            }
            return InteractionResult.PASS;
        });
    }

    /**
     * An item frame's pitch shows floor and ceiling placement: a pitch below -45 means UP, a pitch
     * above 45 means DOWN, and anything else or an exception falls back to getDirection.
     */
    private static Direction trueFacing(ItemFrame frame) {
        try {
            if (frame.getXRot() < -45f) return Direction.UP;
            if (frame.getXRot() > 45f) return Direction.DOWN;
        } catch (Throwable ignored) {}
        return frame.getDirection();
    }
}
