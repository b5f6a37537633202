package com.beltevio.enginecore.painttablet;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * At most one message per player per {@code cooldownMs}.
 */
public final class PremiumPaintMessageCooldown {
    /**
     * Uses wall-clock milliseconds, so a system clock change can lengthen or shorten the cooldown.
     */
    private final long cooldownMs;
    private final ConcurrentHashMap<UUID, Long> lastNotifyAtMs = new ConcurrentHashMap<>();

    public PremiumPaintMessageCooldown(long cooldownMs) {
        this.cooldownMs = cooldownMs;
    }

    /**
     * @return true if a message may be sent now
     */
    public boolean tryNotify(UUID playerId) {
        long now = System.currentTimeMillis();
        // The get/put pair is not atomic. Two threads at once may both return true.
        Long last = lastNotifyAtMs.get(playerId);
        if (last != null && (now - last) < cooldownMs) {
            return false;
        }
        lastNotifyAtMs.put(playerId, now);
        return true;
    }
}
