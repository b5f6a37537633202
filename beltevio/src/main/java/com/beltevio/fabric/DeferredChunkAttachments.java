/*
 * Keeps two static concurrent queues that tick drains: element holders waiting for a ticking chunk
 * attachment, and single-position update pulses. Nothing is drained until markServerStarted, and
 * resetForServerStop empties both queues. Each tick drains pulses first, then at most 200 holders.
 * An entry whose position fails method_22340 goes back to the tail with its attempt count raised,
 * and is dropped after MAX_CHUNK_WAIT_ATTEMPTS. A holder is attached only if the block at its
 * position is one of three virtual block types, and a neighbour update pulse is then scheduled.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock;
import com.beltevio.fabric.virtual.SquiddyFurnaceVirtualFabricBlock;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Queues ticking chunk attachments for element holders and attaches them on a
 * later server tick, once the target chunk is loaded and the block is still one
 * of the supported virtual blocks. Also queues lighting update pulses for
 * positions whose chunks are not loaded yet.
 */
public final class DeferredChunkAttachments {

    private DeferredChunkAttachments() {
    }

    // Each pending entry is bounded by a max-wait so we don't accumulate forever
    // if a chunk never loads.
    private static final int MAX_CHUNK_WAIT_ATTEMPTS = 20 * 200;

    // Queues are not drained until the server has been marked as started.
    private static final java.util.concurrent.atomic.AtomicBoolean SERVER_STARTED = new java.util.concurrent.atomic.AtomicBoolean(
            false);

    /**
     * Clears the started flag first so tick stops draining, then polls every pending holder,
     * unregistering and destroying each. Each step swallows its own failure, so one bad entry
     * cannot stop the drain. Pulses are discarded without being applied.
     */
    public static void resetForServerStop() {
        SERVER_STARTED.set(false);
        Pending p;
        while ((p = QUEUE.poll()) != null) {
            try {
                FabricSquiddyMiningController.unregisterHolder(p.world, p.pos);
            } catch (Throwable ignored) {
            }
            try {
                p.holder.destroy();
            } catch (Throwable ignored) {
            }
        }
        POST_LOAD_LIGHT_LISTENER_PULSES.clear();
    }

    public static void markServerStarted() {
        SERVER_STARTED.set(true);
    }

    public static boolean isServerStarted() {
        return SERVER_STARTED.get();
    }

    /**
     * Accepted even before the server is started; such entries wait until tick begins draining.
     * Null arguments are ignored silently.
     */
    public static void deferTicking(class_3218 world, class_2338 pos, ElementHolder holder) {
        if (world == null || pos == null || holder == null) {
            return;
        }
        QUEUE.add(new Pending(world, pos.method_10062(), pos.method_10063(), holder));
    }

    /**
     * Drop any pending ticking attachment and lighting pulse for that (world, pos).
     */
    public static void cancelPending(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        long pl = pos.method_10063();
        // Matches by world identity and the method_10063 key, so only entries for the same world
        // instance are removed.
        QUEUE.removeIf(p -> p.world == world && p.posLong == pl);
        POST_LOAD_LIGHT_LISTENER_PULSES.removeIf(p -> p.world == world && p.posLong == pl);
    }

    private static final ConcurrentLinkedQueue<Pending> QUEUE = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<PostLoadLightListenerPulse> POST_LOAD_LIGHT_LISTENER_PULSES = new ConcurrentLinkedQueue<>();

    private static final int SCAN_BUDGET_PER_TICK = 200; // bounded drain — don't blow a tick if many fired at once

    /**
     * One queued update pulse; chunkWaitAttempts counts the polls on which its position failed
     * method_22340.
     */
    private static final class PostLoadLightListenerPulse {
        final class_3218 world;
        final class_2338 pos;
        final long posLong;
        int chunkWaitAttempts;

        PostLoadLightListenerPulse(class_3218 world, class_2338 pos, long posLong) {
            this.world = world;
            this.pos = pos;
            this.posLong = posLong;
        }
    }

    private static void drainPostLoadLightListenerPulses(MinecraftServer server, int budget) {
        int n = 0;
        PostLoadLightListenerPulse p;
        // Re-offered entries go to the tail, so one pass polls no more entries than were queued
        // when it began, and no entry is polled twice in one tick.
        budget = Math.min(budget, POST_LOAD_LIGHT_LISTENER_PULSES.size());
        while (n < budget && (p = POST_LOAD_LIGHT_LISTENER_PULSES.poll()) != null) {
            n++;
            // Entries whose world has no server, whose server reports method_16043, or whose
            // server is not the one being ticked are dropped rather than requeued.
            if (p.world.method_8503() == null
                    || p.world.method_8503().method_16043()
                    || p.world.method_8503() != server) {
                continue;
            }
            if (!p.world.method_22340(p.pos)) {
                // Worked example: the count starts at 0 and rises on each failed poll, so after
                // 4000 requeues the 4001st failed poll drops the pulse silently.
                if (p.chunkWaitAttempts >= MAX_CHUNK_WAIT_ATTEMPTS) {
                    continue;
                }
                p.chunkWaitAttempts++;
                POST_LOAD_LIGHT_LISTENER_PULSES.offer(p);
                continue;
            }
            applyPostLoadLightListenerPulse(p.world, p.pos);
        }
    }

    /**
     * Re-checks method_22340 itself before touching the world. Every failure, including one in the
     * nested method_15513 call, is swallowed, so a pulse never throws into tick.
     */
    private static void applyPostLoadLightListenerPulse(class_3218 world, class_2338 pos) {
        try {
            class_2338 p = pos.method_10062();
            try {
                if (!world.method_22340(p)) {
                    return;
                }
            } catch (Throwable ignored) {
                return;
            }
            net.minecraft.class_2680 st = world.method_8320(p);
            // Passes the unchanged current state as both state arguments.
            world.method_8413(p, st, st, 2);
            try {
                world.method_14178().method_17293().method_15513(p);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike deferTicking, requests made before markServerStarted are discarded rather than
     * queued.
     */
    public static void deferPostLoadLightListenerPulse(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        // Same startup gate as tick().
        if (!SERVER_STARTED.get()) {
            return;
        }
        POST_LOAD_LIGHT_LISTENER_PULSES.add(new PostLoadLightListenerPulse(world, pos.method_10062(), pos.method_10063()));
    }

    /**
     * Returns at once on null, before markServerStarted, or while the server reports method_16043.
     */
    public static void tick(MinecraftServer server) {
        if (server == null || !SERVER_STARTED.get()) {
            return;
        }
        if (server.method_16043()) {
            return;
        }
        drainPostLoadLightListenerPulses(server, SCAN_BUDGET_PER_TICK);
        // As for the pulses, a waiting entry offered back is not polled again in the same tick.
        int budget = Math.min(SCAN_BUDGET_PER_TICK, QUEUE.size());
        int n = 0;
        // Example: with 350 holders queued, this tick polls 200 and leaves 150, plus any waiting
        // entries it offered back, for later ticks.
        while (n < budget) {
            Pending p = QUEUE.poll();
            if (p == null) {
                return;
            }
            n++;
            if (p.world.method_8503() == null || p.world.method_8503().method_16043()) {
                continue;
            }
            if (!p.world.method_22340(p.pos)) {
                // After 4000 requeues the holder is given up: it is unregistered and destroyed
                // instead of being offered back.
                if (p.chunkWaitAttempts >= MAX_CHUNK_WAIT_ATTEMPTS) {
                    try {
                        FabricSquiddyMiningController.unregisterHolder(p.world, p.pos);
                    } catch (Throwable ignored) {
                    }
                    try {
                        p.holder.destroy();
                    } catch (Throwable ignored) {
                    }
                    continue;
                }
                p.chunkWaitAttempts++;
                QUEUE.offer(p);
                continue;
            }
            try {
                // Only the three virtual block types keep their holder; any other block at the
                // position makes the holder be unregistered and destroyed.
                class_2248 b = p.world.method_8320(p.pos).method_26204();
                if (!(b instanceof SquiddyCraftingTableVirtualFabricBlock)
                        && !(b instanceof SquiddyFurnaceVirtualFabricBlock)
                        && !(b instanceof FabricPolymerBlocks.PaintTabletFabricBlock)) {
                    try {
                        FabricSquiddyMiningController.unregisterHolder(p.world, p.pos);
                    } catch (Throwable ignored) {
                    }
                    try {
                        p.holder.destroy();
                    } catch (Throwable ignored) {
                    }
                    continue;
                }
                // Attachment happens only here, on a position that passes method_22340 and holds a
                // matching block, and is followed by the neighbour pulse.
                ChunkAttachment.ofTicking(p.holder, p.world, p.pos);
                schedulePostAttachLightingPulse(p.world, p.pos);
            } catch (Throwable t) {
                try {
                    FabricSquiddyMiningController.unregisterHolder(p.world, p.pos);
                } catch (Throwable ignored) {
                }
                try {
                    p.holder.destroy();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * A holder waiting for attachment, until tick attaches or destroys it, cancelPending removes
     * it, or resetForServerStop destroys it.
     */
    private static final class Pending {
        final class_3218 world;
        final class_2338 pos;
        final long posLong;
        final ElementHolder holder;
        int chunkWaitAttempts;

        private Pending(class_3218 world, class_2338 pos, long posLong, ElementHolder holder) {
            this.world = world;
            this.pos = pos;
            this.posLong = posLong;
            this.holder = holder;
        }
    }

    /**
     * Posts the pulse to the server's executor instead of running it inline. The task re-checks
     * method_16043 and method_22340 because either may have changed by the time it runs.
     */
    public static void schedulePostAttachLightingPulse(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        MinecraftServer server = world.method_8503();
        if (server == null) {
            return;
        }
        class_2338 p = pos.method_10062();
        server.execute(() -> {
            try {
                if (server.method_16043() || !world.method_22340(p)) {
                    return;
                }
                net.minecraft.class_2680 st = world.method_8320(p);
                // Calls method_8413 for the position and then six offset positions, each with its
                // current state as both state arguments and flag 2. A failure part way through
                // skips the remaining calls.
                world.method_8413(p, st, st, 2);
                world.method_8413(p.method_10084(), world.method_8320(p.method_10084()),
                        world.method_8320(p.method_10084()), 2);
                world.method_8413(p.method_10074(), world.method_8320(p.method_10074()),
                        world.method_8320(p.method_10074()), 2);
                world.method_8413(p.method_10095(), world.method_8320(p.method_10095()),
                        world.method_8320(p.method_10095()), 2);
                world.method_8413(p.method_10072(), world.method_8320(p.method_10072()),
                        world.method_8320(p.method_10072()), 2);
                world.method_8413(p.method_10078(), world.method_8320(p.method_10078()),
                        world.method_8320(p.method_10078()), 2);
                world.method_8413(p.method_10067(), world.method_8320(p.method_10067()),
                        world.method_8320(p.method_10067()), 2);
            } catch (Throwable ignored) {
            }
        });
    }

}
