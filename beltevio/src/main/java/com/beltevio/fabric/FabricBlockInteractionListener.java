package com.beltevio.fabric;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;
import com.beltevio.engineapi.paint.PaintCommand;
import com.beltevio.engineapi.paint.PaintablePlankRayHit;
import com.beltevio.enginecore.painttablet.PaintSessionManager;
import com.beltevio.enginecore.painttablet.PaintTabletStrokeRouting;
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
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side paint input for paintable planks: tracks per-player drawing state across ticks and
 * turns right-clicks and view raycasts into paint session input.
 */
public final class FabricBlockInteractionListener {
    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private FabricBlockInteractionListener() {
    }

    /**
     * The ray ends eye + look * 64, so a plank up to 64 blocks away can be painted, well past
     * normal reach.
     */
    private static final double DRAW_RAYCAST_RANGE = 64.0D;
    private static final int SESSION_TIMEOUT_TICKS = 8;

    /**
     * One shared session manager for all players; a session not fed input for
     * SESSION_TIMEOUT_TICKS (8) ticks is pruned at the end of each server tick.
     */
    private static final PaintSessionManager SESSIONS = new PaintSessionManager(SESSION_TIMEOUT_TICKS);

    // Track whether the player was using a drawing dye last tick (to detect release)
    private static final Map<UUID, Boolean> WAS_USING_DYE = new ConcurrentHashMap<>();
    /** Last server tick when use-on-plank was handled virtually. */
    private static final Map<UUID, Integer> LAST_VIRTUAL_PAINT_INTERACT_TICK = new ConcurrentHashMap<>();

    /**
     * Set while a use on a plank is replayed; the replay calls back into the use-block handler,
     * which must not start a drawing then. Only the server thread replays uses.
     */
    private static boolean delegatedInteractInProgress = false;

    /**
     * A stack counts as a drawing tool when it maps to a dye color (anything but -1) or is the
     * black drawing stack.
     */
    private static boolean isDrawingStack(class_1799 stack) {
        return FabricPolymerBlocks.getColorFromDye(stack) != -1 || FabricPolymerBlocks.isBlackDrawingStack(stack);
    }

    /**
     * The switch covers all six directions, so it needs no default; toDirection below is its exact
     * inverse.
     */
    private static Face toFace(class_2350 dir) {
        return switch (dir) {
            case field_11043 -> Face.NORTH;
            case field_11035 -> Face.SOUTH;
            case field_11039 -> Face.WEST;
            case field_11034 -> Face.EAST;
            case field_11036 -> Face.UP;
            case field_11033 -> Face.DOWN;
        };
    }

    private static class_2350 toDirection(Face face) {
        return switch (face) {
            case NORTH -> class_2350.field_11043;
            case SOUTH -> class_2350.field_11035;
            case WEST -> class_2350.field_11039;
            case EAST -> class_2350.field_11034;
            case UP -> class_2350.field_11036;
            case DOWN -> class_2350.field_11033;
        };
    }

    @Nullable
    private static PaintablePlankRayHit resolvePaintablePlankRayHit(class_3222 player) {
        class_1937 world = player.method_51469();
        class_243 eye = player.method_5836(1.0f);
        // Normalized so that scaling by DRAW_RAYCAST_RANGE gives a distance in blocks.
        class_243 look = player.method_5828(1.0f).method_1029();
        class_243 end = eye.method_1031(look.field_1352 * DRAW_RAYCAST_RANGE, look.field_1351 * DRAW_RAYCAST_RANGE,
                look.field_1350 * DRAW_RAYCAST_RANGE);

        // OUTLINE shapes with fluids ignored, so water in front of the plank does not stop the
        // ray.
        class_3965 hit = world.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348, player));
        // A miss or a non-block hit gives no paint target.
        if (hit == null || hit.method_17783() != class_239.class_240.field_1332) return null;

        class_2338 pos = hit.method_17777();
        if (!FabricPolymerBlocks.isPaintablePlankBlock(world.method_8320(pos).method_26204())) return null;
        // Both must hold: a plank block without a tablet block entity gives no hit.
        if (!(world.method_8321(pos) instanceof PaintTabletBlockEntity)) return null;

        class_243 hp = hit.method_17784();
        // Offsets run from the block's minimum corner, so a point on the block gives 0..1 on each
        // axis; a hit at x -2.75 on block x -3 gives 0.25.
        double hx = hp.field_1352 - pos.method_10263();
        double hy = hp.field_1351 - pos.method_10264();
        double hz = hp.field_1350 - pos.method_10260();
        return new PaintablePlankRayHit(BlockPos3i.of(pos.method_10263(), pos.method_10264(), pos.method_10260()),
                toFace(hit.method_17780()), hx, hy, hz);
    }

    /** True only while a drawing stack is in the main hand and is actually being used. */
    private static boolean isUsingMainHandDye(class_3222 player) {
        if (!isDrawingStack(player.method_5998(class_1268.field_5808))) return false;
        // An offhand use counts as not using, even with a drawing stack in the main hand.
        return player.method_6115() && player.method_6058() == class_1268.field_5808;
    }

    /**
     * Replays flushed stroke segments as lines on the planks, skipping strokes the premium gate
     * rejects for their color. Does nothing when the player is not in a server world.
     */
    private static void drawFlushed(class_3222 player, List<PaintCommand> commands) {
        if (commands == null || commands.isEmpty()) return;
        if (!(player.method_51469() instanceof class_3218 world)) return;

        for (PaintCommand cmd : commands) {
            // The gate is asked per command, so a rejected color skips only its own strokes.
            if (PaintPremiumGate.shouldSkipFlushedStroke(player, cmd.colorId)) continue;
            // Worked out once per command rather than once per tablet.
            class_2350 direction = toDirection(cmd.face);
            // A stroke may run over a plank's edge, so each tablet in the face's plane near the
            // segment draws its own part; pixels off a tablet's map are clipped when drawn.
            PaintTabletStrokeRouting.forEachTabletInStrokePlane(
                    cmd.face, cmd.fromPos, cmd.toPos, cmd.x0, cmd.y0, cmd.x1, cmd.y1,
                    (tablet, start, end) -> {
                        // A tablet position with no tablet block entity now gets no part of the
                        // stroke.
                        if (world.method_8321(new class_2338(tablet.x, tablet.y, tablet.z))
                                instanceof PaintTabletBlockEntity be) {
                            be.drawLine(world, direction, start.x, start.y, end.x, end.y, cmd.radius, cmd.colorId);
                        }
                    });
        }
    }

    /**
     * Marks paint input before starting the stroke, so this tick counts as recent input and the
     * session is not pruned straight away.
     */
    public static void startDrawing(class_3222 player) {
        int tick = serverTick(player);
        SESSIONS.markPaintInput(player.method_5667(), tick);
        List<PaintCommand> flush = PaintablePlankRecording.startDrawingAndFlush(
                SESSIONS,
                player.method_5667(),
                tick,
                () -> recordViewRaycastTick(player, false)
        );
        drawFlushed(player, flush);
    }

    /** Records a virtual paint-on-plank interaction for the current server tick. */
    public static void noteVirtualPaintInteract(class_3222 player) {
        // The tick loop counts a player as drawing only when this tick equals the current server
        // tick, so it must be refreshed every tick the interaction lasts.
        if (player == null) return;
        LAST_VIRTUAL_PAINT_INTERACT_TICK.put(player.method_5667(), serverTick(player));
    }

    /**
     * Uses a non-drawing stack on a plank as vanilla would (placing a block against it, say), or
     * starts drawing when the stack draws. Returns true when the use was replayed.
     *
     * @param allowBlockItems whether a block item's place sound is played when vanilla skipped it;
     *                        true for clicks on entities, which the client does not predict
     */
    public static boolean delegatePaintPlankInteractThenDraw(class_3222 player, class_3218 world, class_1268 hand,
            class_3965 hit, class_2338 placedPos, boolean allowBlockItems) {
        class_1799 stack = player.method_5998(hand);
        // Drawing stacks never reach vanilla use; false tells the caller to consume the event.
        if (isDrawingStack(stack)) {
            startDrawing(player);
            return false;
        }

        // Copied first: placing the last block empties the stack, and the sound needs its item.
        class_1799 stackBefore = stack.method_7972();
        class_2680 stateBefore = world.method_8320(placedPos);
        // Reset first, so the count read after the replay holds only sounds played during it.
        FabricBlockSoundHelper.resetServerPlaceSoundCount();
        // Cleared in finally, so a throwing replay does not leave every later plank use ignored.
        delegatedInteractInProgress = true;
        try {
            FabricBlockSoundHelper.runAllowingServerPlaceSound(
                    () -> player.field_13974.method_14262(player, world, stack, hand, hit));
        } finally {
            delegatedInteractInProgress = false;
        }
        // The fallback sound plays only when the replay played none, so a place sound is never
        // doubled.
        if (FabricBlockSoundHelper.getServerPlaceSoundCount() == 0) {
            FabricBlockSoundHelper.tryPlayDelegatedPlaceSoundIfVanillaSkipped(
                    world, placedPos, stackBefore, stateBefore, allowBlockItems);
        }
        // True whenever the use was replayed, even if vanilla changed nothing.
        return true;
    }

    /**
     * Server tick when reachable, otherwise the player's tick count; the two counters are not on
     * the same scale.
     */
    private static int serverTick(class_3222 player) {
        if (player.method_51469() instanceof class_3218 sl) return sl.method_8503().method_3780();
        return player.field_6012;
    }

    /** Raycasts the player's view and records it as merge-cursor input for the paint session. */
    private static void recordViewRaycastTick(class_3222 player, boolean usingMainHandDye) {
        PaintablePlankRayHit hit = resolvePaintablePlankRayHit(player);
        int tick = serverTick(player);
        class_1799 stack = player.method_5998(class_1268.field_5808);
        // A byte of -1 means the stack maps to no dye color.
        byte colorId = FabricPolymerBlocks.getColorFromDye(stack);
        // Only colored dyes go through the premium gate; the gate may also message the player.
        boolean premiumBlocked = colorId != (byte) -1
                && PaintPremiumGate.blockColoredPaintWithMessageIfNeeded(player, stack);
        boolean stackSizesAffectBrush = colorId != (byte) -1 || stack.method_7909() == class_1802.field_8794;
        // Stack size sets brush size only for colored dyes and ink sacs; every other item uses a
        // fixed count of 5.
        int stackCountForBrush = stackSizesAffectBrush ? stack.method_7947() : 5;
        PaintablePlankRecording.recordViewRaycastTick(
                SESSIONS,
                player.method_5667(),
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
            // Pruning runs first, so sessions idle past the timeout are gone before this tick's
            // input is checked.
            int tick = server.method_3780();
            SESSIONS.pruneInactive(tick);

            for (class_3222 player : server.method_3760().method_14571()) {
                UUID pid = player.method_5667();
                boolean vanillaUsing = isUsingMainHandDye(player);
                // A player with no entry gets MIN_VALUE, which never equals the current tick, so
                // it does not count as virtual use.
                int lastVirtual = LAST_VIRTUAL_PAINT_INTERACT_TICK.getOrDefault(pid, Integer.MIN_VALUE);
                boolean virtualUsing = lastVirtual == tick;
                boolean using = vanillaUsing || virtualUsing;
                // Defaults to false, so the first tick a player is seen can never be a release
                // edge.
                boolean wasUsing = WAS_USING_DYE.getOrDefault(pid, false);
                // Stored before the release check so the next tick sees this tick's state even
                // when the loop continues early.
                WAS_USING_DYE.put(pid, using);

                // Release edge with a colored dye: forget the stroke continuation and abandon the stroke.
                if (!using && wasUsing) {
                    // Reads the main hand as it is now, so a release caused by switching away from
                    // the dye falls through to the recent-input check below.
                    if (FabricPolymerBlocks.getColorFromDye(player.method_5998(class_1268.field_5808)) != (byte) -1) {
                        SESSIONS.clearPaperStrokeContinuation(pid);
                        SESSIONS.abandonStroke(pid);
                        continue;
                    }
                }

                if (using) {
                    // Marked every tick of use, so the 20-tick window and the 8-tick prune count
                    // from the last tick of use.
                    SESSIONS.markPaintInput(pid, tick);
                }

                // Input within the last 20 ticks, or an active paper continuation, keeps raycasts
                // recording for a while after use stops.
                boolean recent = SESSIONS.isRecentPaintInput(pid, tick, 20);
                boolean continuation = SESSIONS.isPaperStrokeContinuationActive(pid);
                if (!using && !recent && !continuation) {
                    SESSIONS.abandonStroke(pid);
                    continue;
                }

                // Passes whether the player is using this tick, so recording can tell an active
                // stroke from the trailing window.
                recordViewRaycastTick(player, using);
            }
        });

        // Right-click on a paintable plank: delegate non-drawing uses, otherwise start drawing.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Only the server side paints; client calls pass straight through.
            if (world.method_8608()) return class_1269.field_5811;
            // Offhand calls pass, so one click is handled once and not once per hand.
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            // Skipped while a use is being replayed, so the call it makes back into this handler
            // does not start drawing.
            if (delegatedInteractInProgress) return class_1269.field_5811;
            if (player instanceof class_3222 sp && world instanceof class_3218 sl) {
                class_2338 pos = hitResult.method_17777();
                if (!FabricPolymerBlocks.isPaintablePlankBlock(sl.method_8320(pos).method_26204()))
                    return class_1269.field_5811;
                // The client predicted this block use itself, so block items keep vanilla's sound.
                boolean delegated = delegatePaintPlankInteractThenDraw(
                        sp, sl, hand, hitResult, pos.method_10093(hitResult.method_17780()), false);
                // CONSUME stops vanilla from also using the block once drawing has started.
                return delegated ? class_1269.field_5812 : class_1269.field_21466;
            }
            return class_1269.field_5811;
        });

        // ItemFrame on plank — right-click (drawing or delegated) or left-click (attack event)
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.method_8608()) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            // Same replay guard as the use-block handler.
            if (delegatedInteractInProgress) return class_1269.field_5811;
            if (player instanceof class_3222 sp && world instanceof class_3218 sl && entity instanceof class_1533 frame) {
                class_2350 face = PaintTabletBlockEntity.trueFacing(frame);
                // The frame hangs on the face of the block behind it, so the plank sits one step
                // against the frame's facing.
                class_2338 attachedPos = frame.method_24515().method_10093(face.method_10153());
                if (!FabricPolymerBlocks.isPaintablePlankBlock(sl.method_8320(attachedPos).method_26204()))
                    return class_1269.field_5811;

                // When the entity hit has no location, the frame's own position is used as the
                // hit point.
                class_243 hitPos = hit != null ? hit.method_17784() : frame.method_19538();
                // The hit result is built against the plank and the clicked face, so the replay
                // acts on the plank, not on the frame.
                boolean delegated = delegatePaintPlankInteractThenDraw(sp, sl, hand,
                        new class_3965(hitPos, face, attachedPos, false), frame.method_24515(), true);
                return delegated ? class_1269.field_5812 : class_1269.field_21466;
            }
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.method_8608()) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            if (player instanceof class_3222 sp && entity instanceof class_1533 frame) {
                class_2350 face = PaintTabletBlockEntity.trueFacing(frame);
                class_2338 attachedPos = frame.method_24515().method_10093(face.method_10153());
                if (!FabricPolymerBlocks.isPaintablePlankBlock(world.method_8320(attachedPos).method_26204()))
                    return class_1269.field_5811;

                // onAttacked is called only when the plank has a tablet block entity.
                if (world.method_8321(attachedPos) instanceof PaintTabletBlockEntity be) {
                    be.onAttacked(sp);
                }
                // Attacks on frames attached to a plank are always consumed, even without a
                // tablet block entity, so the frame is not broken.
                return class_1269.field_21466;
            }
            return class_1269.field_5811;
        });

        // USE_ITEM without a block hit: start drawing when holding a colored dye or an ink sac.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (world.method_8608()) return class_1269.field_5811;
            if (player instanceof class_3222 sp) {
                // Offhand item use never starts drawing.
                if (hand != class_1268.field_5808) return class_1269.field_5811;
                class_1799 main = sp.method_5998(class_1268.field_5808);
                // Lets drawing start without a block hit, such as when aiming at a distant plank.
                boolean allowFar = FabricPolymerBlocks.getColorFromDye(main) != (byte) -1
                        || main.method_7909() == class_1802.field_8794;
                if (!allowFar) return class_1269.field_5811;
                startDrawing(sp);
                // Returns PASS, so vanilla item use still runs.
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
    }
}
