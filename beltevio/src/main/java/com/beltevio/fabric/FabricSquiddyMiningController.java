/*
 * Tracks which player is mining which Squiddy virtual block and drives crack-stage visuals and
 * particles on registered holders. Holders are registered and unregistered by world and position.
 * On every server tick, each player's vanilla mining position and progress are read through the
 * mixin accessor and clamped to a stage from 0 to 9. That stage is pushed to the matching holder
 * and kept as a per-player session, so a later stop, block change or unregister can clear the
 * crack. Player action packets feed in stops and starts; after a stop on a Squiddy block, tracking
 * pauses until vanilla progress turns negative. Block breaks spray item particles, and static
 * helpers configure item-display elements, mostly through reflection.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.mixin.ServerPlayerInteractionManagerAccess;
import com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock;
import com.beltevio.fabric.virtual.SquiddyFurnaceVirtualFabricBlock;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;
import eu.pb4.polymer.virtualentity.api.tracker.DisplayTrackedData;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2846;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Holder-driven crack + break-particle updater for Fabric.
 */
public final class FabricSquiddyMiningController {
    private FabricSquiddyMiningController() {
    }

    /** Key: holder identity (world + block pos). */
    private record Key(UUID worldId, long posLong) {
    }

    /** Per-player mining memory. */
    private record MiningSession(UUID worldId, long posLong, int lastStage) {
    }

    /** Thin interface used to apply crack stages to a holder. */
    public interface CrackableHolder {
        /**
         * Called from tickPlayer with a stage already clamped to 0–9. clearCrack is called when
         * the player stops, aborts, finishes or moves to another block.
         */
        void setCrackStage(int stage);
        void clearCrack();
    }

    /**
     * Optional second interface a holder may implement; refreshSquiddyFurnaceItemDisplayIfPresent
     * finds it with an instanceof check, so holders without it are skipped silently.
     */
    @FunctionalInterface
    public interface SquiddyFurnaceItemDisplayRefresh {
        void refreshSquiddyFurnaceItemDisplay();
    }

    /**
     * Re-applies the furnace item display of the holder at {@code pos}, if that holder supports it.
     */
    public static void refreshSquiddyFurnaceItemDisplayIfPresent(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        // Builds the key the same way registerHolder does, so only a holder registered at exactly
        // this world and position is found.
        CrackableHolder h = HOLDERS.get(new Key(deriveWorldId(world), pos.method_10063()));
        if (h instanceof SquiddyFurnaceItemDisplayRefresh r) {
            r.refreshSquiddyFurnaceItemDisplay();
        }
    }

    /**
     * At most one holder per world-and-position key; a second registerHolder at the same spot
     * replaces the first without destroying it.
     */
    private static final Map<Key, CrackableHolder> HOLDERS = new ConcurrentHashMap<>();
    /**
     * One entry per player UUID, holding the last mined block and stage. It lets a later tick,
     * packet or unregister find the holder whose crack must be cleared.
     */
    private static final Map<UUID, MiningSession> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Players that stopped or aborted mining a Squiddy block; tracking resumes once vanilla break progress resets.
     */
    private static final Set<UUID> FAKE_SQUIDDY_MINING = ConcurrentHashMap.newKeySet();

    /**
     * Hooks tickServer to the end of every server tick and adds an after-break listener; each call
     * adds both listeners again, so this belongs in one-time initialization.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(FabricSquiddyMiningController::tickServer);
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // Only server worlds with non-null arguments are handled; anything else returns before
            // the block type is checked.
            if (!(world instanceof class_3218 sw) || player == null || pos == null || state == null) {
                return;
            }
            class_2248 b = state.method_26204();
            if (b instanceof SquiddyCraftingTableVirtualFabricBlock
                    || b instanceof SquiddyFurnaceVirtualFabricBlock) {
                // Burst of item particles for players within 32 blocks of the broken block.
                try {
                    // Any failure while building or sending particles is swallowed by the catch
                    // below, so a break never fails because of particles.
                    class_1799 shard = FabricSquiddyDisplayStacks.squiddyBreakParticleStack(state);
                    class_2392 itemEff = new class_2392(class_2398.field_11218, shard);
                    class_243 c = class_243.method_24954(pos).method_1031(0.5, 0.5, 0.5);
                    // Distance is compared squared against 1024 to avoid a square root. A player
                    // offset by 20 on each axis gives 1200, which exceeds 1024, so that player is
                    // skipped even though no single axis reaches 32.
                    double r2 = 32.0 * 32.0;
                    for (var sp : sw.method_8503().method_3760().method_14571()) {
                        // Players in other worlds are skipped, because the distance check alone
                        // would compare coordinates across dimensions.
                        if (sp == null || sp.method_51469() != sw) continue;
                        double dx = sp.method_23317() - c.field_1352;
                        double dy = sp.method_23318() - c.field_1351;
                        double dz = sp.method_23321() - c.field_1350;
                        if (dx * dx + dy * dy + dz * dz > r2) continue;
                        // Sends 70 particles centered on the block with a spread of 0.3 per axis
                        // and speed 0, issued once per player who passed the checks.
                        sw.method_14166(sp, itemEff, true, false, c.field_1352, c.field_1351, c.field_1350, 70, 0.3, 0.3, 0.3, 0.0);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public static void registerHolder(class_3218 world, class_2338 pos, CrackableHolder holder) {
        if (world == null || pos == null || holder == null) return;
        // Position is stored in its long form so that lookups from ticks and packets can rebuild
        // the same key.
        HOLDERS.put(new Key(deriveWorldId(world), pos.method_10063()), holder);
        // Track the position in the per-chunk virtual block index.
        FabricSquiddyVirtualBlockChunkIndex.add(world, pos);
    }

    public static void unregisterHolder(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) return;
        // The chunk index entry is removed before the holder, even when no holder was registered
        // at this spot.
        FabricSquiddyVirtualBlockChunkIndex.remove(world, pos);
        UUID wid = deriveWorldId(world);
        long pl = pos.method_10063();
        Key key = new Key(wid, pl);
        CrackableHolder h = HOLDERS.remove(key);

        // Destroy holder entities so they don't linger as "display floaters".
        if (h instanceof ElementHolder eh) {
            try {
                // Errors from destroy are ignored so session cleanup below still runs.
                eh.destroy();
            } catch (Throwable ignored) {
            }
        }

        // Clear any lingering player sessions that pointed at this holder.
        Iterator<Map.Entry<UUID, MiningSession>> it = SESSIONS.entrySet().iterator();
        // Removes through the iterator, which the concurrent map allows during iteration. Any
        // player still pointing at this block also loses the wait flag, so their next tick does
        // not wait on progress for a block that is gone.
        while (it.hasNext()) {
            Map.Entry<UUID, MiningSession> e = it.next();
            MiningSession s = e.getValue();
            if (s.worldId.equals(wid) && s.posLong == pl) {
                it.remove();
                FAKE_SQUIDDY_MINING.remove(e.getKey());
            }
        }
    }

    /**
     * Handles player action packets: on stop/abort the crack session is cleared and, for Squiddy blocks,
     * tracking waits for vanilla break progress to reset; on start that wait is dropped.
     */
    public static void onPlayerActionPacket(class_3222 player, class_2846 packet) {
        if (player == null || packet == null) return;
        class_2846.class_2847 action = packet.method_12363();
        // The stop/abort branch clears the session first, so a crack is removed even when the
        // packet's block is not a Squiddy block. The wait flag is set only when the packet
        // position holds a Squiddy block in the player's server world.
        if (action == class_2846.class_2847.field_12971 || action == class_2846.class_2847.field_12973) {
            clearPlayerCrackForSession(player);
            if (player.method_51469() instanceof class_3218 sw && isSquiddyBlock(sw, packet.method_12362())) {
                FAKE_SQUIDDY_MINING.add(player.method_5667());
            }
        } else if (action == class_2846.class_2847.field_12968) {
            // Starting to mine drops the wait, so the next tick tracks right away even if stale
            // progress has not yet reset.
            FAKE_SQUIDDY_MINING.remove(player.method_5667());
        }
    }

    /**
     * Ends the player's mining session and clears the crack on its holder.
     */
    private static void clearPlayerCrackForSession(class_3222 player) {
        if (player == null) {
            return;
        }
        UUID pid = player.method_5667();
        // Removing the session before clearing means a repeated stop packet finds nothing and does
        // no work.
        MiningSession prev = SESSIONS.remove(pid);
        if (prev == null) {
            return;
        }
        CrackableHolder h = HOLDERS.get(new Key(prev.worldId, prev.posLong));
        if (h != null) {
            h.clearCrack();
        }
    }

    /**
     * Makes a name-based UUID from the string form of the world's method_27983().method_29177()
     * value. The same world therefore always yields the same id, both across calls and across
     * restarts.
     */
    private static UUID deriveWorldId(class_3218 world) {
        String s = world.method_27983().method_29177().toString();
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void tickServer(MinecraftServer server) {
        if (server == null) return;
        // Visits every online player on each tick; the per-player work is a map lookup plus an
        // accessor read, with particles only while mining a registered holder.
        for (class_3222 player : server.method_3760().method_14571()) {
            tickPlayer(player);
        }
    }

    private static void tickPlayer(class_3222 player) {
        if (player == null) return;
        if (!(player.method_51469() instanceof class_3218 world)) return;
        UUID pid = player.method_5667();

        // While the flag is set, the rest of the tick is skipped, so no session or crack is
        // created from the leftover progress of an aborted mine.
        if (FAKE_SQUIDDY_MINING.contains(pid)) {
            // Wait until vanilla break progress has reset before tracking again.
            if (!staleBlockBreakProgressCleared(player)) {
                return;
            }
            FAKE_SQUIDDY_MINING.remove(pid);
        }

        MiningState ms = tryGetMiningState(player);
        MiningSession prev = SESSIONS.get(pid);
        // A null state, a missing position or a negative stage all count as "not mining". Any
        // remembered session then has its crack cleared and is dropped.
        if (ms == null || ms.pos == null || ms.stage < 0) {
            // Mining finished/cancelled.
            if (prev != null) {
                CrackableHolder h = HOLDERS.get(new Key(prev.worldId, prev.posLong));
                if (h != null) {
                    h.clearCrack();
                }
                SESSIONS.remove(pid);
            }
            return;
        }

        // Only Squiddy virtual blocks get crack overlays.
        if (!isSquiddyBlock(world, ms.pos)) {
            // Mining a non-Squiddy block also ends any earlier Squiddy session, so switching to
            // ordinary blocks removes the old crack.
            if (prev != null) {
                CrackableHolder h = HOLDERS.get(new Key(prev.worldId, prev.posLong));
                if (h != null) {
                    h.clearCrack();
                }
                SESSIONS.remove(pid);
            }
            return;
        }

        UUID wid = deriveWorldId(world);
        long pl = ms.pos.method_10063();
        int stage = Math.max(0, Math.min(9, ms.stage));
        // When the player moves from block A to block B, or changes world, A's crack is cleared
        // here before B receives its stage below.
        if (prev == null || prev.posLong != pl || !prev.worldId.equals(wid)) {
            // Block changed — wipe previous crack visuals.
            CrackableHolder old = prev != null ? HOLDERS.get(new Key(prev.worldId, prev.posLong)) : null;
            if (old != null) {
                old.clearCrack();
            }
        }

        // Without a holder, the session is still recorded, so a later stop or finish reaches the
        // clear path even though nothing is shown now.
        CrackableHolder holder = HOLDERS.get(new Key(wid, pl));
        if (holder == null) {
            // Holder may not be registered yet, but the session is tracked so finishing clears it.
            SESSIONS.put(pid, new MiningSession(wid, pl, stage));
            return;
        }

        // The stage is applied and one hit particle is sent on every tick the player keeps mining
        // a registered holder, not only when the stage changes.
        holder.setCrackStage(stage);
        SESSIONS.put(pid, new MiningSession(wid, pl, stage));
        emitHitParticle(player, world, ms.pos);
    }

    /** True once vanilla break progress has reset, or when it cannot be read. */
    private static boolean staleBlockBreakProgressCleared(class_3222 player) {
        // A missing manager or a failing accessor counts as cleared, so a player can never stay
        // stuck in the wait state.
        class_3225 mgr = player.field_13974;
        if (mgr == null) {
            return true;
        }
        try {
            return ((ServerPlayerInteractionManagerAccess) mgr).getBlockBreakingProgress() < 0;
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static boolean isSquiddyBlock(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) return false;
        // Decides from the block currently in the world at that position, not from anything stored
        // in HOLDERS.
        class_2248 b = world.method_8320(pos).method_26204();
        return b instanceof SquiddyCraftingTableVirtualFabricBlock
                || b instanceof SquiddyFurnaceVirtualFabricBlock;
    }

    /** Vanilla block state whose break particles stand in for the given Squiddy block state. */
    public static class_2680 squiddyVanillaBreakParticleState(class_2680 state) {
        // A null state falls back to the default state of field_9980, the same block used for the
        // crafting-table case.
        if (state == null) {
            return class_2246.field_9980.method_9564();
        }
        class_2248 b = state.method_26204();
        if (b instanceof SquiddyCraftingTableVirtualFabricBlock) {
            class_2680 vanilla = class_2246.field_9980.method_9564();
            // Facing is copied only when the vanilla state has the property. A source state
            // without it defaults to field_11043.
            if (vanilla.method_28498(class_2741.field_12481)) {
                class_2350 facing = state.method_28498(class_2741.field_12481)
                        ? state.method_11654(class_2741.field_12481) : class_2350.field_11043;
                return vanilla.method_11657(class_2741.field_12481, facing);
            }
            return vanilla;
        }
        if (b instanceof SquiddyFurnaceVirtualFabricBlock) {
            // Lit is true only when the source state has the property and it is set; the furnace
            // result always gets both lit and facing.
            boolean lit = state.method_28498(class_2741.field_12548) && state.method_11654(class_2741.field_12548);
            class_2350 facing = state.method_28498(class_2741.field_12481)
                    ? state.method_11654(class_2741.field_12481) : class_2350.field_11043;
            return class_2246.field_10181.method_9564()
                    .method_11657(class_2741.field_12548, lit)
                    .method_11657(class_2741.field_12481, facing);
        }
        return class_2246.field_9980.method_9564();
    }

    /** Emits one item particle on the block face the player is looking at. */
    private static void emitHitParticle(class_3222 player, class_3218 world, class_2338 pos) {
        try {
            // The spawn point sits 0.6 from the center along the face normal, 0.1 outside the
            // face; for a normal of (0, 1, 0) it lands at y + 1.1 from the block corner. The
            // branch matching the face's axis zeroes that spread component and gives the other two
            // 0.2, so particles scatter across the face, not away from it.
            class_243 center = class_243.method_24954(pos).method_1031(0.5, 0.5, 0.5);
            class_2350 side = determineFaceLookingAt(player, world, pos);
            double adv = 0.6;
            class_243 spawnAt = center.method_1031(side.method_10148() * adv, side.method_10164() * adv, side.method_10165() * adv);
            double sp = 0.2;
            double ox, oy, oz;
            if (side.method_10166() == class_2350.class_2351.field_11048) {
                ox = 0;
                oy = sp;
                oz = sp;
            } else if (side.method_10166() == class_2350.class_2351.field_11052) {
                ox = sp;
                oy = 0;
                oz = sp;
            } else {
                ox = sp;
                oy = sp;
                oz = 0;
            }
            class_1799 shard = FabricSquiddyDisplayStacks.miningCrackParticleItem(world, pos);
            class_2392 eff = new class_2392(class_2398.field_11218, shard);
            // ITEM particle carrying the shard stack so the crackle matches the placed block.
            world.method_14166(player, eff, true, false, spawnAt.field_1352, spawnAt.field_1351, spawnAt.field_1350, 1, ox, oy, oz, 0.0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Casts a ray 5 blocks from the eye along the normalized look vector. The hit face is returned
     * only when the ray's block hit is this exact position; misses and errors fall back to
     * field_11036.
     */
    private static class_2350 determineFaceLookingAt(class_3222 player, class_1937 world, class_2338 pos) {
        try {
            class_243 eye = player.method_5836(1.0F);
            class_243 look = player.method_5828(1.0F).method_1029();
            class_243 end = eye.method_1031(look.field_1352 * 5.0, look.field_1351 * 5.0, look.field_1350 * 5.0);
            class_3965 hit = world.method_17742(new class_3959(
                    eye, end, class_3959.class_3960.field_17559,
                    class_3959.class_242.field_1348, player));
            if ((Object) hit instanceof class_3965 bhr && bhr.method_17777().equals(pos)) {
                return bhr.method_17780();
            }
        } catch (Throwable ignored) {
        }
        return class_2350.field_11036;
    }

    // -------------------- vanilla mining state access --------------------

    private record MiningState(class_2338 pos, int stage) {
    }

    /**
     * Negative vanilla progress is kept as stage -1 so tickPlayer ends the session. A null
     * position or any accessor failure returns null, with the same effect.
     */
    @Nullable
    private static MiningState tryGetMiningState(class_3222 player) {
        if (player == null) return null;
        class_3225 mgr = player.field_13974;
        if (mgr == null) return null;
        try {
            // Vanilla mining fields are read through the mixin accessor.
            ServerPlayerInteractionManagerAccess acc = (ServerPlayerInteractionManagerAccess) mgr;
            class_2338 pos = acc.getMiningPos();
            if (pos == null) return null;
            int prog = acc.getBlockBreakingProgress();
            if (prog < 0) {
                return new MiningState(pos, -1);
            }
            // Progress above the range is capped, so 12 becomes stage 9.
            int stage0to9 = Math.max(0, Math.min(9, prog));
            return new MiningState(pos, stage0to9);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Crack-stage overlay stack: a vanilla item with custom model data 190900 + stage.
     */
    public static class_1799 crackOverlayStack(int stage0to9) {
        // Stage 4 gives 190904. Out-of-range input is clamped first, so 15 gives 190909 and -3
        // gives 190900.
        int clamped = Math.max(0, Math.min(9, stage0to9));
        class_1799 stack = class_1802.field_8407.method_7854();
        return CustomModelDataCompat.with(stack, 190900 + clamped);
    }

    /**
     * Sets the display's item to a copy of {@code stack} (or empty) and ticks the element.
     */
    public static void forceItemDisplayStack(ItemDisplayElement element, class_1799 stack) {
        if (element == null) return;
        class_1799 copy = stack == null || stack.method_7960() ? class_1799.field_8037 : stack.method_7972();
        if (!copy.method_7960()) {
            // Only stacks in the squidserversitems namespace with the crack or furnace-body path
            // prefix are sampled, at most 40 times per tag.
            class_2960 id = class_7923.field_41178.method_10221(copy.method_7909());
            if ("squidserversitems".equals(id.method_12836())) {
                String p = id.method_12832();
                if (p.startsWith("crack_display_")) {
                    PolymerItemDispLog.sampleHolder("crack", copy, 40);
                } else if (p.startsWith("furnace_display_")) {
                    PolymerItemDispLog.sampleHolder("furnaceBody", copy, 40);
                }
            }
        }
        // The element is ticked right after the tracked item changes, so it processes the new
        // value now instead of at its next scheduled tick.
        element.getDataTracker().set(DisplayTrackedData.Item.ITEM, copy, true);
        element.tick();
    }

    /**
     * Calls {@code setScale(float, float, float)} through reflection when the element has it.
     */
    public static void trySetScale(ItemDisplayElement element, float s) {
        if (element == null) return;
        try {
            // Applies one uniform scale to all three axes. An element class without this exact
            // signature is left unchanged with no error.
            Method m = element.getClass().getMethod("setScale", float.class, float.class, float.class);
            m.invoke(element, s, s, s);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the first public setBillboardMode taking one enum parameter that has a FIXED constant;
     * without one, the element is left unchanged.
     */
    public static void trySetBillboardFixed(ItemDisplayElement element) {
        if (element == null) return;
        try {
            for (Method m : element.getClass().getMethods()) {
                if (!m.getName().equals("setBillboardMode") || m.getParameterCount() != 1) continue;
                Class<?> t = m.getParameterTypes()[0];
                if (!t.isEnum()) continue;
                Object fixed = null;
                try {
                    // An enum lacking FIXED throws here, and the loop moves on to the next
                    // candidate method.
                    fixed = Enum.valueOf((Class) t, "FIXED");
                } catch (Throwable ignored) {
                    continue;
                }
                m.invoke(element, fixed);
                return;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets the element's translation to (0, 0, {@code z}) through reflection when a
     * {@code setTranslation(Vector3f)} method exists.
     */
    public static void tryNudgeForward(ItemDisplayElement element, float z) {
        if (element == null) return;
        try {
            for (Method m : element.getClass().getMethods()) {
                if (!m.getName().equals("setTranslation") || m.getParameterCount() != 1) continue;
                Class<?> t = m.getParameterTypes()[0];
                // The parameter type is matched by class name, so only a setTranslation taking the
                // JOML Vector3f is used; x and y are always set to 0.
                if (!t.getName().equals("org.joml.Vector3f")) continue;
                Object v = t.getConstructor(float.class, float.class, float.class).newInstance(0.0f, 0.0f, z);
                m.invoke(element, v);
                return;
            }
        } catch (Throwable ignored) {
        }
    }

    /** Sets the item display transform to {@code HEAD} through the first matching reflective setter. */
    public static void tryApplyHeadItemDisplayTransform(ItemDisplayElement element) {
        if (element == null) return;
        try {
            String[] names = {
                    "setModelTransformation",
                    "setItemTransform",
                    "setItemDisplayContext",
                    "setDisplayItemTransform",
            };
            // The order of the names sets priority: the first name with a one-argument enum setter
            // whose enum has HEAD is invoked, and the search stops there.
            for (String mn : names) {
                for (Method m : element.getClass().getMethods()) {
                    if (!m.getName().equals(mn) || m.getParameterCount() != 1) continue;
                    Class<?> t = m.getParameterTypes()[0];
                    if (!t.isEnum()) continue;
                    Object head = null;
                    try {
                        head = Enum.valueOf((Class) t, "HEAD");
                    } catch (Throwable ignored) {
                    }
                    if (head != null) {
                        m.invoke(element, head);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // -------------------- item-display diagnostics --------------------

    /**
     * Sampling helpers for crack/body items on display entities; they read what will be sent to the client.
     */
    public static final class PolymerItemDispLog {
        /**
         * Shared by sampleOut and sampleHolder; sampleHolder prefixes its tags with "holder:" so
         * the two never share a counter.
         */
        private static final ConcurrentHashMap<String, AtomicInteger> SAMPLES =
                new ConcurrentHashMap<>();
        /**
         * One flag per tag; once it flips to true, later anomalies for that tag return early.
         */
        private static final ConcurrentHashMap<String, AtomicBoolean> ANOMALY_ONCE =
                new ConcurrentHashMap<>();

        private PolymerItemDispLog() {
        }

        /** Samples model data and item model for the first {@code maxSamples} calls for this tag. */
        public static void sampleOut(String tag, class_1799 out, int expectedCmd, class_2960 expectedItemModel, int maxSamples) {
            if (out == null) return;
            AtomicInteger n = SAMPLES.computeIfAbsent(tag, k -> new AtomicInteger());
            // The counter keeps increasing past the limit, so every call after the first
            // maxSamples returns here.
            if (n.incrementAndGet() > maxSamples) return;
            int cmd = CustomModelDataCompat.get(out, -1);
            class_2960 im = out.method_58694(class_9334.field_54199);
        }

        /** Flags once per tag when a stack's model data or item model differs from the expected ones. */
        public static void warnAnomaly(String tag, class_1799 out, int expectedCmd, class_2960 expectedItemModel) {
            if (out == null || out.method_7960()) return;
            int cmd = CustomModelDataCompat.get(out, -1);
            class_2960 im = out.method_58694(class_9334.field_54199);
            boolean cmdBad = cmd != expectedCmd;
            // A null expected item model means the stack must carry no item model at all.
            boolean imBad = expectedItemModel == null ? im != null : !expectedItemModel.equals(im);
            if (!cmdBad && !imBad) return;
            AtomicBoolean warned =
                    ANOMALY_ONCE.computeIfAbsent(tag, k -> new AtomicBoolean());
            // compareAndSet lets only the first anomalous call per tag pass, even when calls run
            // concurrently.
            if (!warned.compareAndSet(false, true)) return;
        }

        /** Samples crack/body display stacks for the first {@code maxSamples} calls for this tag. */
        public static void sampleHolder(String tag, class_1799 stack, int maxSamples) {
            if (stack == null) return;
            AtomicInteger n = SAMPLES.computeIfAbsent("holder:" + tag, k -> new AtomicInteger());
            if (n.incrementAndGet() > maxSamples) return;
            // An empty stack is read as model data -1 and no item model, without querying its
            // components.
            int cmd = stack.method_7960() ? -1 : CustomModelDataCompat.get(stack, -1);
            class_2960 im = stack.method_7960() ? null : stack.method_58694(class_9334.field_54199);
        }
    }
}
