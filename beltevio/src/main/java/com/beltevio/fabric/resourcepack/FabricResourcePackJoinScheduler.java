/*
 * Delays a player's resource pack send until a few server ticks after schedule is called. schedule
 * stores a due tick per player UUID in a concurrent map; a handler run at the end of each server
 * tick removes entries whose tick has come and passes each still-online player to
 * FabricResourcePackSender.sendToPlayer, while a disconnect handler drops that player's pending
 * entry. init must run before any queued send can fire.
 */
package com.beltevio.fabric.resourcepack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric has no Bukkit {@code PlayerJoinEvent}; delays the pack push until shortly after login.
 */
public final class FabricResourcePackJoinScheduler {
    /** Ticks to wait after scheduling before the pack is sent. */
    private static final int PACK_SEND_DELAY_TICKS = 1;

    /**
     * compareAndSet lets only the first init call register the handlers, so a repeated call cannot
     * add a second tick or disconnect listener.
     */
    private static final AtomicBoolean INIT = new AtomicBoolean(false);
    /**
     * Keyed by player UUID, so scheduling the same player again replaces the due tick and at most
     * one send stays queued per player.
     */
    private static final Map<UUID, Integer> DUE_TICK = new ConcurrentHashMap<>();

    private FabricResourcePackJoinScheduler() {}

    public static void init() {
        if (!INIT.compareAndSet(false, true)) return;

        ServerTickEvents.END_SERVER_TICK.register(FabricResourcePackJoinScheduler::onEndTick);
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> DUE_TICK.remove(handler.field_14140.method_5667()));
    }

    /** Queues a pack send for this player a few ticks from now. */
    public static void schedule(class_3222 player, MinecraftServer server) {
        if (player == null || server == null) return;
        // Example: at tick 100 the due tick is 101, so the first end-of-tick pass where the tick
        // counter reaches 101 sends the pack.
        int due = server.method_3780() + PACK_SEND_DELAY_TICKS;
        DUE_TICK.put(player.method_5667(), due);
    }

    private static void onEndTick(MinecraftServer server) {
        if (DUE_TICK.isEmpty()) return;
        int now = server.method_3780();
        var it = DUE_TICK.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (now < e.getValue()) continue;
            // The entry is removed before the lookup and send, so it fires at most once, whatever
            // sendToPlayer returns.
            it.remove();
            class_3222 pl = server.method_3760().method_14602(e.getKey());
            if (pl == null) continue;
            FabricResourcePackSender.sendToPlayer(pl, server);
        }
    }
}
