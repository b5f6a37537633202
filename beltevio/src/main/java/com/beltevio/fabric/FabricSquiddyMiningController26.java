/*
 * Tracks players mining two custom virtual block types, a crafting table and a furnace, and drives
 * a per-block crack overlay for them. Action packets passed to onPlayerActionPacket record where
 * mining started or mark it as aborted. A handler that runs at the end of each server tick then
 * reads the player's break progress by reflection and checks that the crosshair still hits that
 * block. It pushes a 0–9 stage to the CrackableHolder registered for that position and clears the
 * previous block's overlay whenever the target changes. Per-player state lives in static
 * concurrent maps keyed by player UUID; holders are keyed by a dimension-derived UUID plus the
 * packed position. Break and fall-landing particles become item particles carrying custom model
 * data, and public helpers configure ItemDisplayElement overlays through reflection.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.CustomModelDataCompat26;
import com.beltevio.fabric.virtual26.SquiddyCraftingTableVirtualBlock26;
import com.beltevio.fabric.virtual26.SquiddyFurnaceVirtualBlock26;

import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static state and static methods; the private constructor keeps it from being
 * instantiated.
 */
public final class FabricSquiddyMiningController26 {
    private FabricSquiddyMiningController26() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("squidserversitems");

    private static final boolean PREFER_VANILLA_DESTROY_BLOCK_PROGRESS_HOOK = false;
    private static final boolean SEND_VANILLA_DESTROY_PROGRESS_CRACK_OVERLAY = false;

    /**
     * Identifies one block by the UUID from levelId and BlockPos.asLong. Record equality means a
     * freshly built Key with the same level and position finds the same HOLDERS entry.
     */
    private record Key(UUID levelId, long posLong) {}
    /**
     * The block that last received a crack stage for a player, and that stage. tickPlayer compares
     * lastStage with the new stage to decide whether the holder must be updated again.
     */
    private record MiningSession(UUID levelId, long posLong, int lastStage) {}

    /**
     * Draws the overlay for one block. tickPlayer passes setCrackStage a value it has already
     * clamped to 0..9; clearCrack is called whenever a player's session on that block ends.
     */
    public interface CrackableHolder {
        void setCrackStage(int stage_0_to_9);
        void clearCrack();
    }

    /**
     * At most one holder per block key; registerHolder overwrites an existing entry for the same
     * level and position.
     */
    private static final java.util.Map<Key, CrackableHolder> HOLDERS = new ConcurrentHashMap<>();
    /**
     * At most one session per player, replaced on every mining tick that reaches the apply step.
     */
    private static final java.util.Map<UUID, MiningSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Per-player breaker ids created by crackIdFor. clearCracks also clears vanilla progress under
     * this id, besides the player's entity id.
     */
    private static final java.util.Map<UUID, Integer> CRACK_IDS = new ConcurrentHashMap<>();
    /**
     * Set when an abort or stop packet targets a custom block. While it is set, tickPlayer skips
     * the whole tick as long as the player still aims at the mining position and progress is not
     * idle.
     */
    private static final java.util.Set<UUID> FAKE_SQUIDDY_MINING = ConcurrentHashMap.newKeySet();
    /**
     * Set by abort and stop packets; cleared by a start packet, by disconnect and after a custom
     * block is broken. While it is set, tickPlayer only tears down state.
     */
    private static final java.util.Set<UUID> MINING_FX_SUPPRESSED = ConcurrentHashMap.newKeySet();
    /**
     * Packed position from the last START_DESTROY_BLOCK packet. tickPlayer requires the game
     * mode's current destroy position to equal it, and does nothing but cleanup when no entry
     * exists.
     */
    private static final java.util.Map<UUID, Long> MINING_START_POS = new ConcurrentHashMap<>();

    /**
     * Lets applyVanillaCrackProgress log just its first outcome, success or failure, for the life
     * of the process.
     */
    private static final AtomicBoolean LOGGED_CRACK_PROGRESS_ONCE = new AtomicBoolean(false);

    /**
     * One-shot guards for the overlay setter warnings below, so a missing setter is reported once
     * rather than for every element.
     */
    private static final AtomicBoolean LOGGED_HEAD_TRANSFORM_FAIL = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_BILLBOARD_FIXED_FAIL = new AtomicBoolean(false);

    /**
     * Writes only a debug line; the two flags come from the caller.
     */
    public static void logCrackOverlayBootstrapOnce(boolean headTransformOk, boolean billboardFixedOk) {
        LOGGER.debug("[crack-26] crack overlay bootstrap head={} billboardFixed={}", headTransformOk, billboardFixedOk);
    }

    /**
     * Wires the tick, disconnect and block-break listeners. Every call adds another set of
     * listeners, so each handler would run once per registration.
     */
    public static void register() {
        // Runs tickServer after every server tick, which visits every online player.
        ServerTickEvents.END_SERVER_TICK.register(FabricSquiddyMiningController26::tickServer);

        try {
            // On disconnect, drops the player's suppression, fake-mining and start-position
            // entries and tears down any active session and its cracks; exceptions are swallowed
            // so a failing cleanup never breaks the disconnect.
            ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
                try {
                    ServerPlayer p = (handler != null) ? handler.player : null;
                    if (p == null) return;
                    UUID pid = p.getUUID();
                    MINING_FX_SUPPRESSED.remove(pid);
                    FAKE_SQUIDDY_MINING.remove(pid);
                    MINING_START_POS.remove(pid);
                    clearPlayerCrackForSession(p);
                } catch (Throwable ignored) {}
            });
        } catch (Throwable ignored) {}

        // Fires after a block break completes. Only the crafting-table and furnace virtual blocks
        // go on to the break burst and session cleanup.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof ServerLevel sw)) return;
            if (player == null || pos == null || state == null) return;
            Block broken = state.getBlock();
            if (!(broken instanceof SquiddyCraftingTableVirtualBlock26) && !(broken instanceof SquiddyFurnaceVirtualBlock26)) return;

            onBlockActuallyBroken(sw, pos, state);

            try {
                UUID pid = player.getUUID();
                MiningSession prev = SESSIONS.get(pid);
                // Matches on both the packed position and the level id, so a session at the same
                // coordinates in another dimension is left alone.
                if (prev != null && prev.posLong == pos.asLong() && prev.levelId.equals(levelId(sw))) {
                    CrackableHolder h = HOLDERS.get(new Key(prev.levelId, prev.posLong));
                    if (h != null) h.clearCrack();
                    // A stage of -1 is passed through unclamped and asks the level to remove the
                    // player's break progress at that block.
                    applyVanillaCrackProgress(sw, player.getId(), pos, -1);
                    SESSIONS.remove(pid);
                }
                // Removed whether or not a session matched, so the player's next mining attempt is
                // not treated as suppressed.
                MINING_FX_SUPPRESSED.remove(pid);
            } catch (Throwable ignored) {}
        });
        LOGGER.info("[crack-26] mining controller active");
    }

    /**
     * Any null argument makes this a no-op; otherwise the holder replaces whatever was registered
     * for the same level and position.
     */
    public static void registerHolder(ServerLevel level, BlockPos pos, CrackableHolder holder) {
        if (level == null || pos == null || holder == null) return;
        HOLDERS.put(new Key(levelId(level), pos.asLong()), holder);
    }

    /**
     * If the removed holder is a Polymer ElementHolder, it is destroyed so its virtual elements go
     * away with it; errors from destroy are swallowed.
     */
    public static void unregisterHolder(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return;
        CrackableHolder h = HOLDERS.remove(new Key(levelId(level), pos.asLong()));
        if (h instanceof eu.pb4.polymer.virtualentity.api.ElementHolder eh) {
            try { eh.destroy(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Handles only abort, stop and start actions; other actions are ignored. Abort and stop
     * suppress the overlay, forget the start position and end the session. Start clears both
     * flags, records the new start position and removes any vanilla progress under the player's
     * entity id at that block.
     */
    public static void onPlayerActionPacket(ServerPlayer player, ServerboundPlayerActionPacket packet) {
        if (player == null || packet == null) return;
        ServerboundPlayerActionPacket.Action action = packet.getAction();
        if (action == ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK
            || action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK) {
            UUID pid = player.getUUID();
            MINING_FX_SUPPRESSED.add(pid);
            MINING_START_POS.remove(pid);
            clearPlayerCrackForSession(player);
            try {
                if (player.level() instanceof ServerLevel sl) {
                    BlockPos p = packet.getPos();
                    // Fake-mining is flagged only when the block at the packet's position is
                    // currently one of the custom blocks; for it, cracks under both breaker ids
                    // are cleared again at that exact position.
                    if (p != null && isSquiddyBlock(sl, p)) {
                        FAKE_SQUIDDY_MINING.add(pid);
                        clearCracks(sl, player, pid, p);
                    }
                }
            } catch (Throwable ignored) {}
            LOGGER.debug("[crack-26] player action {} pos={} suppressMiningFx=true", action, packet.getPos());
        } else if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            UUID pid = player.getUUID();
            MINING_FX_SUPPRESSED.remove(pid);
            FAKE_SQUIDDY_MINING.remove(pid);
            try {
                BlockPos p = packet.getPos();
                if (p != null) {
                    // Stored packed, so tickPlayer can compare it with the reflected position
                    // through asLong without building BlockPos objects.
                    MINING_START_POS.put(pid, p.asLong());
                    if (player.level() instanceof ServerLevel sl) {
                        // Starts the block with no vanilla progress under the player's entity id,
                        // so only the holder's stages show for it.
                        applyVanillaCrackProgress(sl, player.getId(), p, -1);
                    }
                }
            } catch (Throwable ignored) {}
            LOGGER.debug("[crack-26] player action START_DESTROY_BLOCK pos={} suppressMiningFx=false", packet.getPos());
        }
    }

    /**
     * Progress entries are keyed by breaker id, so clearing needs one call per id: the player's
     * entity id always, and the crackIdFor id only once one exists.
     */
    private static void clearCracks(ServerLevel level, ServerPlayer player, UUID pid, BlockPos pos) {
        if (level == null || player == null || pos == null) return;
        applyVanillaCrackProgress(level, player.getId(), pos, -1);
        Integer cid = CRACK_IDS.get(pid);
        if (cid != null) applyVanillaCrackProgress(level, cid, pos, -1);
    }

    /**
     * Forwards to applyVanillaCrackProgress, which clamps any value of 0 or more into 0..9.
     */
    private static void sendCrackStage(ServerLevel level, UUID pid, int breakerId, BlockPos pos, int stage) {
        applyVanillaCrackProgress(level, breakerId, pos, stage);
    }

    /**
     * Returns a stable per-player id. computeIfAbsent draws a random int in [10000,
     * Integer.MAX_VALUE) the first time and returns the stored value on every later call.
     */
    private static int crackIdFor(UUID playerId) {
        return CRACK_IDS.computeIfAbsent(playerId, k -> {
            int v = java.util.concurrent.ThreadLocalRandom.current().nextInt(10000, Integer.MAX_VALUE);
            if (v <= 0) v = 10000;
            return v;
        });
    }

    /**
     * The session is removed before cleanup, so tickPlayer cannot reapply it. The overlay and
     * vanilla cracks are cleared at the stored position, resolved in the player's current level.
     */
    private static void clearPlayerCrackForSession(ServerPlayer player) {
        MiningSession prev = SESSIONS.remove(player.getUUID());
        if (prev == null) return;
        CrackableHolder h = HOLDERS.get(new Key(prev.levelId, prev.posLong));
        if (h != null) h.clearCrack();
        try {
            if (player.level() instanceof ServerLevel sl) {
                BlockPos p = BlockPos.of(prev.posLong);
                clearCracks(sl, player, player.getUUID(), p);
            }
        } catch (Throwable ignored) {}
    }

    private static void tickServer(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            tickPlayer(p);
        }
    }

    /**
     * Applies ordered checks; every early exit tears down the previous session. Order: no start
     * packet, suppression, fake-mining pass-through, destroy position differing from the start,
     * idle progress, crosshair off the block, block not custom, no holder. Only a player passing
     * all of them gets a stage.
     */
    private static void tickPlayer(ServerPlayer player) {
        if (player == null) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        UUID pid = player.getUUID();
        Long startPosLong = MINING_START_POS.get(pid);
        // This is the state after a stop, an idle tick or a start mismatch removed the start
        // position; any session left over is cleared here until a new START_DESTROY_BLOCK arrives.
        if (startPosLong == null) {
            MiningSession prevNoStart = SESSIONS.remove(pid);
            if (prevNoStart != null) {
                CrackableHolder old = HOLDERS.get(new Key(prevNoStart.levelId, prevNoStart.posLong));
                if (old != null) old.clearCrack();
                clearCracks(level, player, pid, BlockPos.of(prevNoStart.posLong));
            }
            return;
        }
        // Unlike the later stop paths, suppression keeps MINING_START_POS, so mining resumes only
        // after a start packet clears the flag. The debug line is written only when tickCount is a
        // multiple of 25.
        if (MINING_FX_SUPPRESSED.contains(pid)) {
            MiningSession prevSup = SESSIONS.get(pid);
            if (prevSup != null) {
                CrackableHolder old = HOLDERS.get(new Key(prevSup.levelId, prevSup.posLong));
                if (old != null) old.clearCrack();
                clearCracks(level, player, pid, BlockPos.of(prevSup.posLong));
                SESSIONS.remove(pid);
            }
            if ((player.tickCount % 25) == 0) {
                LOGGER.debug("[crack-26] mining FX suppressed tick={} miningPos={} destroyIdle={}", player.tickCount, ProgressAccess.miningPos(player), ProgressAccess.isDestroyIdle(player));
            }
            return;
        }
        // While the player keeps aiming at the reflected mining position with progress still
        // running, the tick returns and leaves any session untouched. Otherwise the flag is
        // dropped and this same tick goes on through the normal checks.
        if (FAKE_SQUIDDY_MINING.contains(pid)) {
            BlockPos fakePos = ProgressAccess.miningPos(player);
            if (fakePos != null && isCrosshairHittingBlock(player, level, fakePos) && !ProgressAccess.isDestroyIdle(player)) {
                return;
            }
            FAKE_SQUIDDY_MINING.remove(pid);
        }
        BlockPos pos = ProgressAccess.miningPos(player);
        // Always -1 or a value in 0..9, since blockBreakProgress maps every unreadable, idle or
        // invalid state to -1.
        int prog = ProgressAccess.blockBreakProgress(player);
        MiningSession prev = SESSIONS.get(pid);

        // The game mode now reports a different block than the start packet, for example after the
        // player swept onto a neighbour without a new start. The session ends and the start is
        // forgotten, so later ticks stay on the no-start path.
        if (pos != null && pos.asLong() != startPosLong) {
            if (prev != null) {
                CrackableHolder old = HOLDERS.get(new Key(prev.levelId, prev.posLong));
                if (old != null) old.clearCrack();
                clearCracks(level, player, pid, BlockPos.of(prev.posLong));
                SESSIONS.remove(pid);
            }
            MINING_START_POS.remove(pid);
            if ((player.tickCount % 10) == 0) {
                LOGGER.info("[crack-26] stop(reason=start-mismatch) pid={} startPos={} miningPos={} prog={} destroyIdle={}", pid, BlockPos.of(startPosLong), pos, prog, ProgressAccess.isDestroyIdle(player));
            }
            return;
        }

        // Progress -1, a missing position or an idle reading all end mining the same way: forget
        // the start, clear the session and its cracks, and log at most once every 10 ticks.
        if (pos == null || prog < 0 || ProgressAccess.isDestroyIdle(player)) {
            MINING_START_POS.remove(pid);
            if (prev != null) {
                CrackableHolder old = HOLDERS.get(new Key(prev.levelId, prev.posLong));
                if (old != null) old.clearCrack();
                clearCracks(level, player, pid, BlockPos.of(prev.posLong));
                SESSIONS.remove(pid);
            }
            if ((player.tickCount % 10) == 0) {
                LOGGER.info("[crack-26] stop(reason=idle) pid={} startPos={} miningPos={} prog={} destroyIdle={}", pid, BlockPos.of(startPosLong), pos, prog, ProgressAccess.isDestroyIdle(player));
            }
            return;
        }

        // The reflected destroy position alone is not trusted; the eye ray must also land on that
        // block. On failure the old session's cracks and the current block's cracks under both ids
        // are cleared.
        if (!isCrosshairHittingBlock(player, level, pos)) {
            MINING_START_POS.remove(pid);
            if (prev != null) {
                CrackableHolder old = HOLDERS.get(new Key(prev.levelId, prev.posLong));
                if (old != null) old.clearCrack();
                clearCracks(level, player, pid, BlockPos.of(prev.posLong));
                SESSIONS.remove(pid);
            }
            clearCracks(level, player, pid, pos);
            SESSIONS.remove(pid);
            LOGGER.debug("[crack-26] stop(reason=crosshair-off) pid={} pos={} prog={}", pid, pos, prog);
            return;
        }

        // Ordinary blocks get no overlay: only the previous session's holder and the player's
        // entity-id progress are cleared. The start position is kept, and the current block's
        // vanilla progress is not touched.
        if (!isSquiddyBlock(level, pos)) {
            if (prev != null) {
                CrackableHolder old = HOLDERS.get(new Key(prev.levelId, prev.posLong));
                if (old != null) old.clearCrack();
                applyVanillaCrackProgress(level, player.getId(), BlockPos.of(prev.posLong), -1);
                SESSIONS.remove(pid);
            }
            return;
        }

        UUID lid = levelId(level);
        long pl = pos.asLong();
        CrackableHolder holder = HOLDERS.get(new Key(lid, pl));
        // Without a registered holder there is nothing to draw, and the existing session is kept
        // as it is.
        if (holder == null) return;

        // prog is already in 0..9 at this point, since -1 returned above; the clamp keeps the
        // holder contract even if that changes.
        int stage = Math.max(0, Math.min(9, prog));

        // The target moved to another custom block or level, so the old block's overlay and cracks
        // under both ids are cleared before the new one is drawn.
        if (prev != null && (prev.posLong != pl || !prev.levelId.equals(lid))) {
            CrackableHolder old = HOLDERS.get(new Key(prev.levelId, prev.posLong));
            if (old != null) old.clearCrack();
            BlockPos oldPos = BlockPos.of(prev.posLong);
            clearCracks(level, player, pid, oldPos);
        }

        // Triggers on the first tick, a stage change or a target change. Example: the previous
        // session at the same block had stage 3. A new stage 3 skips the holder call, while stage
        // 4 causes one setCrackStage(4).
        boolean burst = (prev == null)
                || (prev.lastStage != stage)
                || (prev.posLong != pl)
                || (!prev.levelId.equals(lid));

        int breakerId = player.getId();
        if (burst) {
            // On each burst, vanilla progress under the player's entity id at this block is
            // removed again before the holder draws its own stage.
            applyVanillaCrackProgress(level, player.getId(), pos, -1);
        }
        if (burst) {
            holder.setCrackStage(stage);
        }
        // Rewritten every tick that reaches here, even without a burst, so lastStage always holds
        // the stage last computed.
        SESSIONS.put(pid, new MiningSession(lid, pl, stage));

        if (burst) {
            LOGGER.debug("[crack-26] apply pid={} pos={} stage={} prog={} startPos={} suppressed={} breakerId={}", pid, pos, stage, prog, BlockPos.of(startPosLong), MINING_FX_SUPPRESSED.contains(pid), breakerId);
        }
        // The snapshot costs an extra raycast, so it runs only on every 20th tick; the hit
        // particle is sent on every mining tick.
        if ((player.tickCount % 20) == 0) logMiningDebugSnapshot(player, level, pos, prog, stage);
        emitHitParticle(player, level, pos);
    }

    /**
     * Recomputes the ray hit independently of tickPlayer for the debug line; any exception is
     * logged at debug instead of being thrown.
     */
    private static void logMiningDebugSnapshot(ServerPlayer player, ServerLevel level, BlockPos miningPos, int prog, int stage) {
        try {
            BlockPos clipPos = rayOutlineHitPos(player, level);
            boolean aim = isCrosshairHittingBlock(player, level, miningPos);
            LOGGER.debug("[crack-26] mining tick clipPos={} miningPos={} aimOnMining={} prog={} stage={} suppressed={}", clipPos, miningPos, aim, prog, stage, MINING_FX_SUPPRESSED.contains(player.getUUID()));
        } catch (Throwable t) {
            LOGGER.debug("[crack-26] mining snapshot failed: {}", t.toString());
        }
    }

    /**
     * Casts 5.0 blocks from the eye along the normalized look vector against outline shapes,
     * ignoring fluids. On a miss, Level.clip returns a miss result whose position is the block at
     * the ray's end, so a non-null result does not by itself mean a block was hit.
     */
    private static BlockPos rayOutlineHitPos(ServerPlayer player, ServerLevel level) {
        if (player == null || level == null) return null;
        try {
            Vec3 eye = resolveEye(player);
            Vec3 look = resolveLook(player);
            Vec3 end = eye.add(look.normalize().scale(5.0));
            BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            return (hit != null) ? hit.getBlockPos() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries a no-argument getEyePosition by reflection, then the partial-tick overload with 1.0f,
     * and finally falls back to position plus eye height.
     */
    private static Vec3 resolveEye(ServerPlayer player) {
        try {
            java.lang.reflect.Method m = player.getClass().getMethod("getEyePosition");
            Object r = m.invoke(player);
            if (r instanceof Vec3 v) return v;
        } catch (Throwable ignored) {}
        try {
            java.lang.reflect.Method m = player.getClass().getMethod("getEyePosition", float.class);
            Object r = m.invoke(player, 1.0f);
            if (r instanceof Vec3 v) return v;
        } catch (Throwable ignored) {}
        return player.position().add(0.0, player.getEyeHeight(), 0.0);
    }

    /**
     * Prefers getViewVector(1.0f) found by reflection and falls back to getLookAngle when that is
     * absent or returns something other than a Vec3.
     */
    private static Vec3 resolveLook(ServerPlayer player) {
        try {
            java.lang.reflect.Method m = player.getClass().getMethod("getViewVector", float.class);
            Object r = m.invoke(player, 1.0f);
            if (r instanceof Vec3 v) return v;
        } catch (Throwable ignored) {}
        return player.getLookAngle();
    }

    /**
     * True only when the ray's block position equals pos exactly; null inputs and exceptions give
     * false.
     */
    private static boolean isCrosshairHittingBlock(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (player == null || level == null || pos == null) return false;
        try {
            BlockPos hit = rayOutlineHitPos(player, level);
            return hit != null && hit.equals(pos);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Sends one item particle to this player alone, 0.6 out from the block centre through the face
     * being looked at, which is 0.1 beyond the surface. The spread is 0.2 on the two axes lying in
     * that face and 0 along its normal. Example: a north face gives spawnAt = centre + (0, 0,
     * -0.6) with ox = oy = 0.2 and oz = 0.
     */
    private static void emitHitParticle(ServerPlayer player, ServerLevel level, BlockPos pos) {
        try {
            BlockState st = level.getBlockState(pos);
            Vec3 center = Vec3.atCenterOf(pos);
            Direction side = determineFaceLookingAt(player, level, pos);
            double adv = 0.6;
            Vec3 spawnAt = center.add(side.getStepX() * adv, side.getStepY() * adv, side.getStepZ() * adv);
            double sp = 0.2;
            double ox = 0.0, oy = 0.0, oz = 0.0;
            if (side.getAxis() == Direction.Axis.X) {
                oy = sp;
                oz = sp;
            } else if (side.getAxis() == Direction.Axis.Y) {
                ox = sp;
                oz = sp;
            } else {
                ox = sp;
                oy = sp;
            }
            ItemStack shard = breakParticleStack26(st);
            level.sendParticles(player, new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(shard)), true, false, spawnAt.x, spawnAt.y, spawnAt.z, 1, ox, oy, oz, 0.0);
        } catch (Throwable ignored) {}
    }

    /**
     * Called from the break listener and also public; sends the particle burst, then emits the
     * BLOCK_DESTROY game event carrying the broken state. Failures are swallowed.
     */
    public static void onBlockActuallyBroken(ServerLevel level, BlockPos pos, BlockState state) {
        try {
            emitFinalBreakBurst26(level, pos, state);
            level.gameEvent(GameEvent.BLOCK_DESTROY, pos, GameEvent.Context.of(state));
        } catch (Throwable ignored) {}
    }

    /**
     * Picks the item whose model matches the block: a crafting table carrying the variant's model
     * data, or a furnace whose model data also depends on LIT. LIT counts as false when the state
     * lacks that property. A null state or any other block yields paper.
     */
    private static ItemStack breakParticleStack26(BlockState st) {
        if (st == null) return new ItemStack(Items.PAPER);
        var b = st.getBlock();
        if (b instanceof SquiddyCraftingTableVirtualBlock26 t) {
            ItemStack v = new ItemStack(Items.CRAFTING_TABLE);
            CustomModelDataCompat26.set(v, FabricSquiddyModelData26.craftingTableItem(t.squiddyVariantKey()));
            return v;
        }
        if (b instanceof SquiddyFurnaceVirtualBlock26 f) {
            boolean lit = st.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT) && st.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT);
            ItemStack v = new ItemStack(Items.FURNACE);
            CustomModelDataCompat26.set(v, FabricSquiddyModelData26.furnace(f.squiddyVariantKey(), lit));
            return v;
        }
        return new ItemStack(Items.PAPER);
    }

    /**
     * Sends 70 item particles at the block centre with a 0.3 spread to each player in the same
     * level within 32 blocks. The distance test compares squared distance with 1024, so no square
     * root is taken.
     */
    private static void emitFinalBreakBurst26(ServerLevel level, BlockPos pos, BlockState brokenState) {
        if (level == null || pos == null || brokenState == null) return;
        Vec3 c = Vec3.atCenterOf(pos);
        double r2 = 32.0 * 32.0;
        for (ServerPlayer sp : level.getServer().getPlayerList().getPlayers()) {
            if (sp == null || sp.level() != level) continue;
            if (sp.distanceToSqr(c.x, c.y, c.z) > r2) continue;
            try {
                ItemStack shard = breakParticleStack26(brokenState);
                level.sendParticles(sp, new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(shard)), true, false, c.x, c.y, c.z, 70, 0.3, 0.3, 0.3, 0.0);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns true only when it sent item particles for a block-particle landing burst on one of
     * the custom blocks; for any other particle type or block it sends nothing and returns false.
     * The caller's count, offsets and speed are passed through unchanged to players within 48
     * blocks, squared 2304.
     */
    public static boolean tryReplaceLivingFallLandBurst26(ServerLevel world, ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed, BlockState landedState) {
        if (world == null || landedState == null || !(particle instanceof BlockParticleOption)) return false;
        var b = landedState.getBlock();
        if (!(b instanceof SquiddyCraftingTableVirtualBlock26) && !(b instanceof SquiddyFurnaceVirtualBlock26)) return false;
        ItemStack shard = breakParticleStack26(landedState);
        double r2 = 48.0 * 48.0;
        for (ServerPlayer sp : world.getServer().getPlayerList().getPlayers()) {
            if (sp == null || sp.level() != world) continue;
            if (sp.distanceToSqr(x, y, z) > r2) continue;
            try {
                world.sendParticles(sp, new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(shard)), false, false, x, y, z, count, dx, dy, dz, speed);
            } catch (Throwable ignored) {}
        }
        return true;
    }

    // Reads the player's block-breaking state from the game mode object via reflection.
    private static final class ProgressAccess {
        /**
         * Cached reflective fields. Each resolver reuses its cache only when the cached field is
         * non-null and declared by exactly the game mode's runtime class; otherwise it searches
         * again and overwrites the cache, possibly with null.
         */
        private static volatile Field gameModeField;
        private static volatile Field posField;
        private static volatile Field progressIntField;
        private static volatile Field progressFloatField;
        private static final AtomicBoolean LOGGED_POS_FIELD_FALLBACK_ONCE = new AtomicBoolean(false);

        /**
         * Returns null when the game mode object, the position field or a BlockPos value is
         * unavailable.
         */
        static BlockPos miningPos(ServerPlayer player) {
            Object gm = gameMode(player);
            if (gm == null) return null;
            Field pf = resolvePosField(gm.getClass());
            if (pf == null) return null;
            try {
                Object v = pf.get(gm);
                return (v instanceof BlockPos bp) ? bp : null;
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * The int field wins when it holds -1..10: negative gives -1, 0..9 passes through, 10
         * becomes 9; larger values fall through to the float field. Float: NaN or <= 0 gives -1,
         * otherwise floor(v * 10) clamped to 0..9. Example: 0.37 gives 3 and 1.0 gives 10, clamped
         * to 9; 0.0 gives -1, so a just-started break counts as idle.
         */
        static int blockBreakProgress(ServerPlayer player) {
            Object gm = gameMode(player);
            if (gm == null) return -1;
            try {
                Field fi = resolveProgressIntField(gm.getClass());
                if (fi != null) {
                    int v = fi.getInt(gm);
                    if (v < 0) return -1;
                    if (v <= 9) return v;
                    if (v == 10) return 9;
                }
                Field ff = resolveProgressFloatField(gm.getClass());
                if (ff == null) return -1;
                float v;
                if (ff.getType() == float.class) v = ff.getFloat(gm);
                else if (ff.getType() == double.class) v = (float) ff.getDouble(gm);
                else return -1;
                if (Float.isNaN(v) || v <= 0.0f) return -1;
                int stage = (int) Math.floor(v * 10.0f);
                if (stage < 0) stage = 0;
                if (stage > 9) stage = 9;
                return stage;
            } catch (Throwable ignored) {
                return -1;
            }
        }

        /**
         * With an int field, idle means a negative value, and the float field is never consulted.
         * Otherwise NaN or <= 0 is idle. Any missing field, unsupported type or exception counts
         * as idle, which makes tickPlayer stop.
         */
        static boolean isDestroyIdle(ServerPlayer player) {
            Object gm = gameMode(player);
            if (gm == null) return true;
            try {
                Field fi = resolveProgressIntField(gm.getClass());
                if (fi != null) {
                    return fi.getInt(gm) < 0;
                }
                Field ff = resolveProgressFloatField(gm.getClass());
                if (ff == null) return true;
                float v;
                if (ff.getType() == float.class) v = ff.getFloat(gm);
                else if (ff.getType() == double.class) v = (float) ff.getDouble(gm);
                else return true;
                if (Float.isNaN(v)) return true;
                return v <= 0.0f;
            } catch (Throwable ignored) {
                return true;
            }
        }

        /**
         * Reads ServerPlayer's declared field named gameMode, caching the accessible Field after
         * the first lookup. Returns null if the field cannot be found or read.
         */
        private static Object gameMode(ServerPlayer player) {
            try {
                Field f = gameModeField;
                if (f == null) {
                    f = ServerPlayer.class.getDeclaredField("gameMode");
                    f.setAccessible(true);
                    gameModeField = f;
                }
                return f.get(player);
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Tries the listed names in order and accepts only a field of exactly BlockPos type. A
         * one-time warning is logged when none match; after that, every call searches again,
         * because a null cache is never reused.
         */
        private static Field resolvePosField(Class<?> gmClass) {
            Field f = posField;
            if (f != null && f.getDeclaringClass() == gmClass) return f;
            f = tryField(gmClass, "destroyPos", BlockPos.class);
            if (f == null) f = tryField(gmClass, "destroyBlockPos", BlockPos.class);
            if (f == null) {
                f = tryField(gmClass, "destroyingPos", BlockPos.class);
                if (f == null) f = tryField(gmClass, "destroyingBlockPos", BlockPos.class);
                if (f == null) f = tryField(gmClass, "lastDestroyPos", BlockPos.class);
                if (f == null) f = tryField(gmClass, "lastDestroyedPos", BlockPos.class);
                if (f == null && LOGGED_POS_FIELD_FALLBACK_ONCE.compareAndSet(false, true)) {
                    LOGGER.warn("[crack-26] ProgressAccess: could not resolve destroy pos field on {}; mining cracks may not update", gmClass.getName());
                }
            }
            posField = f;
            return f;
        }

        /**
         * Tries exact int field names first, then scans declared int fields for a name hint.
         */
        private static Field resolveProgressIntField(Class<?> gmClass) {
            Field f = progressIntField;
            if (f != null && f.getDeclaringClass() == gmClass) return f;
            f = tryIntField(gmClass, "blockBreakingProgress");
            if (f == null) f = tryIntField(gmClass, "lastSentState");
            if (f == null) f = tryIntField(gmClass, "destroyProgress");
            if (f == null) f = tryIntField(gmClass, "destroyBlockProgress");
            if (f == null) {
                f = firstIntFieldByNameHint(gmClass, "breaking", "sentstate", "lastsent");
            }
            progressIntField = f;
            return f;
        }

        /**
         * Accepts float or double, first by the two exact names, then by the first declared number
         * field whose name contains a hint.
         */
        private static Field resolveProgressFloatField(Class<?> gmClass) {
            Field f = progressFloatField;
            if (f != null && f.getDeclaringClass() == gmClass) return f;
            f = tryNumberField(gmClass, "destroyProgress", float.class, double.class);
            if (f == null) f = tryNumberField(gmClass, "destroyBlockProgress", float.class, double.class);
            if (f == null) {
                f = firstNumberFieldByNameHint(gmClass, "progress", "destroy", "break");
            }
            progressFloatField = f;
            return f;
        }

        /**
         * Compares types by identity, so a field whose declared type merely extends t is rejected.
         * A missing field or failed access gives null.
         */
        private static Field tryField(Class<?> c, String name, Class<?> t) {
            try {
                Field f = c.getDeclaredField(name);
                if (f.getType() != t) return null;
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Same as tryField, fixed to a primitive int field.
         */
        private static Field tryIntField(Class<?> c, String name) {
            try {
                Field f = c.getDeclaredField(name);
                if (f.getType() != int.class) return null;
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Accepts the field only if its declared type is identical to one of the allowed classes.
         */
        private static Field tryNumberField(Class<?> c, String name, Class<?>... allowed) {
            try {
                Field f = c.getDeclaredField(name);
                Class<?> t = f.getType();
                boolean ok = false;
                for (Class<?> a : allowed) {
                    if (t == a) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) return null;
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
                return null;
            }
        }

        @SuppressWarnings("unused")
        private static Field firstFieldOfType(Class<?> c, Class<?> t) {
            try {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != t) continue;
                    f.setAccessible(true);
                    return f;
                }
                return null;
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Scans only the class's own declared fields, in reflection order, which Java does not
         * specify. Names containing start, tick, delay or failed are skipped before the hints are
         * checked, so a name like breakingStartTick is never chosen.
         */
        private static Field firstIntFieldByNameHint(Class<?> c, String... hints) {
            try {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != int.class) continue;
                    String n = f.getName().toLowerCase(Locale.ROOT);
                    if (n.contains("start") || n.contains("tick") || n.contains("delay") || n.contains("failed")) continue;
                    boolean ok = false;
                    for (String h : hints) {
                        if (n.contains(h)) {
                            ok = true;
                            break;
                        }
                    }
                    if (!ok) continue;
                    f.setAccessible(true);
                    return f;
                }
                return null;
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Unlike the int scan, no name exclusions apply; the first declared float or double whose
         * lowercased name contains progress, destroy or break is returned.
         */
        private static Field firstNumberFieldByNameHint(Class<?> c, String... hints) {
            try {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != float.class && f.getType() != double.class) continue;
                    String n = f.getName().toLowerCase(Locale.ROOT);
                    boolean ok = false;
                    for (String h : hints) {
                        if (n.contains(h)) {
                            ok = true;
                            break;
                        }
                    }
                    if (!ok) continue;
                    f.setAccessible(true);
                    return f;
                }
                return null;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    /**
     * Values of 0 or more are clamped to 0..9, while negatives pass through unchanged so -1
     * clears. It first looks up a public destroyBlockProgress(int, BlockPos, int). If that fails,
     * it invokes the first public void method with exactly those parameter types, in getMethods
     * order, which Java leaves unspecified.
     */
    private static void applyVanillaCrackProgress(ServerLevel level, int breakerId, BlockPos pos, int stage0to9OrMinus1) {
        if (level == null || pos == null) return;
        int st = stage0to9OrMinus1;
        if (st >= 0) {
            st = Math.max(0, Math.min(9, st));
        }
        try {
            java.lang.reflect.Method m = level.getClass().getMethod("destroyBlockProgress", int.class, BlockPos.class, int.class);
            m.invoke(level, breakerId, pos, st);
            // The one-shot flag is shared by the success, fallback and failure paths, so only the
            // first outcome ever reaches the log.
            if (LOGGED_CRACK_PROGRESS_ONCE.compareAndSet(false, true)) {
                LOGGER.debug("[crack-26] destroyBlockProgress OK method={} breakerId={} pos={} stage={}", m.toString(), breakerId, pos, st);
            }
            return;
        } catch (Throwable ignored) {}
        try {
            for (java.lang.reflect.Method m : level.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length != 3) continue;
                if (m.getReturnType() != Void.TYPE) continue;
                if (p[0] != int.class || p[1] != BlockPos.class || p[2] != int.class) continue;
                m.invoke(level, breakerId, pos, st);
                if (LOGGED_CRACK_PROGRESS_ONCE.compareAndSet(false, true)) {
                    LOGGER.debug("[crack-26] destroyBlockProgress FALLBACK OK method={} breakerId={} pos={} stage={}", m.toString(), breakerId, pos, st);
                }
                return;
            }
        } catch (Throwable ignored) {}
        if (LOGGED_CRACK_PROGRESS_ONCE.compareAndSet(false, true)) {
            LOGGER.warn("[crack-26] destroyBlockProgress FAILED (no matching method) breakerId={} pos={} stage={}", breakerId, pos, st);
        }
    }

    /**
     * Logs the stage with the stack's custom model data, or -1 when it cannot be read.
     */
    public static void debugOnHolderStageApplied(int stage0to9, ItemStack stack) {
        int cmd = -1;
        try {
            cmd = CustomModelDataCompat26.get(stack, -1);
        } catch (Throwable ignored) {
            cmd = -1;
        }
        LOGGER.debug("[crack-26] holder setCrackStage stage={} cmd={} item={}", stage0to9, cmd, (stack != null) ? String.valueOf(stack.getItem()) : "<null>");
    }

    /**
     * Casts the same 5-block outline ray as rayOutlineHitPos and returns the hit face only when
     * the ray lands on pos. Otherwise, or on any error, it returns UP, which puts
     * emitHitParticle's particle on top of the block.
     */
    private static net.minecraft.core.Direction determineFaceLookingAt(ServerPlayer player, ServerLevel level, BlockPos pos) {
        try {
            Vec3 eye;
            try {
                java.lang.reflect.Method m = player.getClass().getMethod("getEyePosition");
                Object r = m.invoke(player);
                eye = (r instanceof Vec3 v) ? v : null;
            } catch (Throwable ignored) {
                eye = null;
            }
            if (eye == null) {
                try {
                    java.lang.reflect.Method m = player.getClass().getMethod("getEyePosition", float.class);
                    Object r = m.invoke(player, 1.0f);
                    eye = (r instanceof Vec3 v) ? v : null;
                } catch (Throwable ignored) {
                    eye = null;
                }
            }
            if (eye == null) eye = player.position().add(0, player.getEyeHeight(), 0);
            Vec3 look;
            try {
                java.lang.reflect.Method m = player.getClass().getMethod("getViewVector", float.class);
                Object r = m.invoke(player, 1.0f);
                look = (r instanceof Vec3 v) ? v : null;
            } catch (Throwable ignored) {
                look = null;
            }
            if (look == null) look = player.getLookAngle();
            Vec3 end = eye.add(look.normalize().scale(5.0));
            BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            if (hit != null && hit.getBlockPos() != null && hit.getBlockPos().equals(pos)) return hit.getDirection();
        } catch (Throwable ignored) {}
        return net.minecraft.core.Direction.UP;
    }

    /**
     * Sets EMPTY before next, so the element passes through a different item even when next equals
     * its current one. Returns false on null input or an exception.
     */
    public static boolean tryRefreshCrackOverlayItem(ItemDisplayElement element, ItemStack next) {
        if (element == null || next == null) return false;
        try {
            element.setItem(ItemStack.EMPTY);
            element.setItem(next);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Applies a uniform scale s to all three axes through a reflectively found setScale(float,
     * float, float); nothing happens if it is absent or fails.
     */
    public static void trySetScale(ItemDisplayElement element, float s) {
        if (element == null) return;
        try {
            java.lang.reflect.Method m = element.getClass().getMethod("setScale", float.class, float.class, float.class);
            m.invoke(element, s, s, s);
        } catch (Throwable ignored) {}
    }

    /**
     * Same as tryApplyHeadItemDisplayTransform.
     */
    public static boolean trySetModelTransformationHead(ItemDisplayElement element) {
        return tryApplyHeadItemDisplayTransform(element);
    }

    /**
     * Tries each setter name in the listed order. It calls the first public one-argument method
     * whose parameter is an enum with a constant named HEAD, matched ignoring case. A warning is
     * logged once if no setter worked.
     */
    public static boolean tryApplyHeadItemDisplayTransform(ItemDisplayElement element) {
        if (element == null) return false;
        try {
            String[] names = new String[] { "setModelTransformation", "setItemTransform", "setItemDisplayContext", "setDisplayItemTransform" };
            for (String mn : names) {
                for (java.lang.reflect.Method m : element.getClass().getMethods()) {
                    if (!m.getName().equals(mn)) continue;
                    if (m.getParameterCount() != 1) continue;
                    Class<?> t = m.getParameterTypes()[0];
                    if (!t.isEnum()) continue;
                    Object head = firstEnumConstantNamed(t, "HEAD");
                    if (head == null) continue;
                    m.invoke(element, head);
                    LOGGER.debug("[crack-26] overlay transform via {}({})", m.getName(), t.getName());
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        if (LOGGED_HEAD_TRANSFORM_FAIL.compareAndSet(false, true)) {
            LOGGER.warn("[crack-26] overlay HEAD transform not applied (no matching enum setter on {})", element.getClass().getName());
        }
        return false;
    }

    /**
     * Matches the constant name ignoring case, for example Head, HEAD or head; returns null for a
     * non-enum class or when nothing matches.
     */
    private static Object firstEnumConstantNamed(Class<?> enumCls, String want) {
        if (enumCls == null || !enumCls.isEnum()) return null;
        String w = want.toLowerCase(Locale.ROOT);
        try {
            for (Object c : enumCls.getEnumConstants()) {
                if (c instanceof Enum<?> e) {
                    if (e.name().toLowerCase(Locale.ROOT).equals(w)) return e;
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Moves the element 0.002 along Z through its translation; errors are swallowed.
     */
    public static void tryNudgeCrackOverlay(ItemDisplayElement element) {
        if (element == null) return;
        try {
            element.setTranslation(new Vector3f(0f, 0f, 0.002f));
        } catch (Throwable ignored) {}
    }

    /**
     * Calls the first public setBillboardMode taking an enum that has a constant named exactly
     * FIXED. Enum.valueOf is case-sensitive, unlike firstEnumConstantNamed. The failure warning is
     * logged once.
     */
    public static boolean trySetBillboardFixed(ItemDisplayElement element) {
        if (element == null) return false;
        try {
            for (java.lang.reflect.Method m : element.getClass().getMethods()) {
                if (!m.getName().equals("setBillboardMode")) continue;
                if (m.getParameterCount() != 1) continue;
                Class<?> t = m.getParameterTypes()[0];
                if (!t.isEnum()) continue;
                Object fixed = null;
                try {
                    fixed = Enum.valueOf((Class<Enum>) t, "FIXED");
                } catch (Throwable ignored) {}
                if (fixed == null) continue;
                m.invoke(element, fixed);
                LOGGER.debug("[crack-26] overlay billboard FIXED via {}({})", m.getName(), t.getName());
                return true;
            }
        } catch (Throwable ignored) {}
        if (LOGGED_BILLBOARD_FIXED_FAIL.compareAndSet(false, true)) {
            LOGGER.warn("[crack-26] overlay FIXED billboard not applied on {}", element.getClass().getName());
        }
        return false;
    }

    /**
     * Clamps before building the stack. Example: stage 12 becomes 9, giving model data 190909, and
     * -3 becomes 0, giving 190900.
     */
    public static ItemStack crackOverlayStack(int stage0to9) {
        int stage = Math.max(0, Math.min(9, stage0to9));
        ItemStack st = new ItemStack(Items.PAPER);
        // Crack overlay models use consecutive custom model data values, one per stage.
        CustomModelDataCompat26.set(st, 190900 + stage);
        return st;
    }

    /**
     * Checks the block currently in the world at pos, so after the block is replaced or broken
     * this returns false.
     */
    private static boolean isSquiddyBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        var b = level.getBlockState(pos).getBlock();
        return b instanceof SquiddyCraftingTableVirtualBlock26 || b instanceof SquiddyFurnaceVirtualBlock26;
    }

    /**
     * Builds a name-based (MD5, version 3) UUID from the dimension key's string, so the same
     * dimension always yields the same id across calls and restarts.
     */
    private static UUID levelId(ServerLevel level) {
        String s = level.dimension().toString();
        return java.util.UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8));
    }
}
