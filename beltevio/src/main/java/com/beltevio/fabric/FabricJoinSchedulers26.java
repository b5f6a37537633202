/*
 * Runs join-time work for each player and schedules delayed jobs by server tick. On join it
 * applies the account variant and sends the resource pack, each failure ignored. It queues a
 * recipe unlock 60 ticks ahead when the player has undiscovered recipes, and always queues an
 * inventory refresh 40 ticks ahead. Each end of tick runs and removes every job whose tick has
 * come, and a disconnect drops the player's pending jobs and toast flag. Players and servers are
 * handled as plain Objects through reflection, and failures are swallowed.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.parity.RecipeBookUnlockService26;
import com.beltevio.fabric.variant.AccountVariantService;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Join-time hooks (account variant, resource pack) and delayed per-player jobs
 * (recipe book unlock, inventory refresh).
 */
final class FabricJoinSchedulers26 {
    private FabricJoinSchedulers26() {}

    /**
     * The flag ensures that init registers its tick, join and disconnect handlers only once.
     */
    private static final AtomicBoolean INIT = new AtomicBoolean(false);
    /**
     * Maps each player UUID to the server tick at or after which the recipe book unlock job runs.
     */
    private static final Map<UUID, Integer> DUE_RECIPE = new ConcurrentHashMap<>();
    /**
     * Maps each player UUID to the server tick at or after which the inventory refresh job runs.
     */
    private static final Map<UUID, Integer> DUE_REFRESH = new ConcurrentHashMap<>();
    /**
     * Holds the UUIDs of players who have already had their first recipe unlock this connection,
     * which limits the toast to once per connection.
     */
    private static final Set<UUID> SESSION_TOAST_ONCE = ConcurrentHashMap.newKeySet();

    static void init() {
        if (!INIT.compareAndSet(false, true)) {
            return;
        }

        ServerTickEvents.END_SERVER_TICK.register(FabricJoinSchedulers26::onEndTick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            try {
                Object player = handler.player;
                // If this reflective lookup fails, the rest of the join handling is skipped,
                // scheduling included.
                UUID id = (UUID) player.getClass().getMethod("getUUID").invoke(player);
                int now = (Integer) server.getClass().getMethod("getTickCount").invoke(server);
                try {
                    AccountVariantService.INSTANCE.onPlayerJoin(player, server);
                } catch (Throwable ignored) {
                }
                try {
                    ResourcePackSender26.sendToPlayer(player, server);
                } catch (Throwable ignored) {
                }
                // ~3s: delayed recipe book unlock
                if (RecipeBookUnlockService26.hasUndiscoveredSquidRecipes(player)) {
                    DUE_RECIPE.put(id, now + 60);
                }
                // ~2s: delayed inventory refresh
                DUE_REFRESH.put(id, now + 40);
            } catch (Throwable ignored) {
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            try {
                Object player = handler.player;
                UUID id = (UUID) player.getClass().getMethod("getUUID").invoke(player);
                DUE_RECIPE.remove(id);
                DUE_REFRESH.remove(id);
                SESSION_TOAST_ONCE.remove(id);
            } catch (Throwable ignored) {
            }
        });
    }

    private static void onEndTick(Object server) {
        final int now;
        try {
            now = (Integer) server.getClass().getMethod("getTickCount").invoke(server);
        } catch (Throwable t) {
            return;
        }

        if (!DUE_RECIPE.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> it = DUE_RECIPE.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> e = it.next();
                // A player who joins at tick 1000 has the unlock due at 1060, and it runs on the
                // first end tick where now is at least 1060.
                if (now < e.getValue()) {
                    continue;
                }
                // The entry is removed before the player is resolved, so a job for a player who is
                // no longer online is dropped rather than retried.
                it.remove();
                Object player = resolvePlayer(server, e.getKey());
                if (player == null) {
                    continue;
                }
                try {
                    UUID pid = (UUID) player.getClass().getMethod("getUUID").invoke(player);
                    // add returns true only the first time for a UUID, so a toast can be shown
                    // once until the player disconnects.
                    boolean sessionFirst = SESSION_TOAST_ONCE.add(pid);
                    boolean notifyToast = sessionFirst && RecipeBookUnlockService26.hasUndiscoveredSquidRecipes(player);
                    RecipeBookUnlockService26.unlockAllFor(server, player, notifyToast);
                } catch (Throwable t) {
                    // If the toast logic throws, the unlock still runs through the overload that
                    // takes no toast flag.
                    RecipeBookUnlockService26.unlockAllFor(server, player);
                }
            }
        }

        if (!DUE_REFRESH.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> it = DUE_REFRESH.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> e = it.next();
                if (now < e.getValue()) {
                    continue;
                }
                it.remove();
                Object player = resolvePlayer(server, e.getKey());
                if (player == null) {
                    continue;
                }
                try {
                    AccountVariantService.INSTANCE.refreshLiveInventoryForPlayer(player);
                } catch (Throwable ignored) {
                }
                InventoryRefresh26.refreshPlayer(player);
            }
        }
    }

    /**
     * Scans the player list's public getPlayer methods for one that takes a single UUID, and
     * returns its first non-null result. It returns null on null input or any failure.
     */
    private static Object resolvePlayer(Object server, UUID id) {
        if (server == null || id == null) {
            return null;
        }
        try {
            Object list = server.getClass().getMethod("getPlayerList").invoke(server);
            if (list == null) {
                return null;
            }
            for (Method m : list.getClass().getMethods()) {
                if (!m.getName().equals("getPlayer")) {
                    continue;
                }
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 1 && p[0] == UUID.class) {
                    Object player = m.invoke(list, id);
                    if (player != null) {
                        return player;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reads the game profile name through reflection. When that fails or the name is blank, it
     * falls back to the player's simple class name.
     */
    private static String safePlayerName(Object player) {
        if (player == null) {
            return "<null>";
        }
        try {
            Object profile = player.getClass().getMethod("getGameProfile").invoke(player);
            if (profile != null) {
                Object n = profile.getClass().getMethod("getName").invoke(profile);
                if (n instanceof String s && !s.isBlank()) {
                    return s;
                }
            }
        } catch (Throwable ignored) {
        }
        return player.getClass().getSimpleName();
    }
}
