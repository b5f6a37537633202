/*
 * Retries recipe-book unlocks for a player at three delayed points after schedule is called,
 * driven by the server's end-of-tick event. schedule queues due values derived from
 * server.method_3780() for each player, and onEndTick runs RecipeBookUnlockService.unlockAllFor
 * for each one that is due and drops emptied queues. init must run first, and a disconnect clears
 * that player's queue and toast flag.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.parity.RecipeBookUnlockService;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FabricRecipeUnlockJoinScheduler {

    /**
     * Makes init register the tick and disconnect listeners at most once, however often it is
     * called.
     */
    private static final AtomicBoolean INIT = new AtomicBoolean(false);
    private static final Map<UUID, ArrayDeque<Integer>> DUE_QUEUES = new ConcurrentHashMap<>();
    /** First recipe-unlock toast per player per server session. */
    private static final Set<UUID> SESSION_TOAST_ONCE = ConcurrentHashMap.newKeySet();

    private FabricRecipeUnlockJoinScheduler() {
    }

    public static void init() {
        if (!INIT.compareAndSet(false, true)) {
            return;
        }

        ServerTickEvents.END_SERVER_TICK.register(FabricRecipeUnlockJoinScheduler::onEndTick);
        // Clearing both collections on disconnect means a rejoining player starts with no pending
        // retries and can get the toast again.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.field_14140.method_5667();
            DUE_QUEUES.remove(id);
            SESSION_TOAST_ONCE.remove(id);
        });
    }

    /** Schedules a few delayed recipe unlock retries for a player with undiscovered recipes. */
    public static void schedule(class_3222 player, MinecraftServer server) {
        if (player == null || server == null) {
            return;
        }

        if (!RecipeBookUnlockService.hasUndiscoveredSquidRecipes(player)) {
            return;
        }

        int t = server.method_3780();

        UUID id = player.method_5667();
        DUE_QUEUES.compute(id, (k, q) -> {
            if (q == null) {
                q = new ArrayDeque<>(3);
            }

            // For example, scheduling when method_3780() reads 1000 queues 1005, 1040 and 1120,
            // and a repeat call appends another three values to the same deque.
            q.add(t + 5);
            q.add(t + 40);
            q.add(t + 120);
            return q;
        });
    }

    private static void onEndTick(MinecraftServer server) {
        if (DUE_QUEUES.isEmpty()) {
            return;
        }

        int now = server.method_3780();

        Iterator<Map.Entry<UUID, ArrayDeque<Integer>>> it = DUE_QUEUES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ArrayDeque<Integer>> e = it.next();

            ArrayDeque<Integer> q = e.getValue();
            if (q == null) {
                it.remove();
                continue;
            }

            // Drains every head value that is already due, so a stalled tick catches up in one
            // pass.
            while (!q.isEmpty() && q.peekFirst() <= now) {
                q.removeFirst();

                // An offline player still uses up the due entry; it is just skipped.
                class_3222 player = server.method_3760().method_14602(e.getKey());
                if (player == null) {
                    continue;
                }

                // The toast is shown at most once per session.
                try {
                    // The add succeeds only the first time per session, and it uses up that chance
                    // even when no toast ends up being sent.
                    boolean sessionFirst = SESSION_TOAST_ONCE.add(player.method_5667());
                    boolean notifyToast = sessionFirst && RecipeBookUnlockService.hasUndiscoveredSquidRecipes(player);
                    RecipeBookUnlockService.unlockAllFor(player, notifyToast);
                    if (notifyToast) {
                        // Suppress any remaining retries for this attempt.
                        q.clear();
                    }
                } catch (Throwable ignored) {
                }
            }

            // Empty deques are removed so the isEmpty shortcut in onEndTick can skip all work.
            if (q.isEmpty()) {
                it.remove();
            }
        }
    }

}
