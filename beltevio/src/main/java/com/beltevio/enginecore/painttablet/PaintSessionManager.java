package com.beltevio.enginecore.painttablet;

import com.beltevio.engineapi.math.Face;
import com.beltevio.engineapi.paint.PaintCommand;
import com.beltevio.engineapi.paint.PaintSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Per-player paint stroke state, keyed by player UUID and timed in server ticks. Not synchronized,
 * so callers must use a single thread.
 */
public final class PaintSessionManager {
    private final int timeoutTicks;
    private final Map<UUID, Session> sessions = new HashMap<>();
    /** Last tick with paint input per player. */
    private final Map<UUID, Integer> lastPaintInputTick = new HashMap<>();

    private static final class Session {
        int lastInteractTick;
        Face initialFace;
        PaintSample lastCommitted;
        final List<PaintSample> buffer = new ArrayList<>();
        boolean allowNextRaycastBuffer;
        /** Once armed by a buffered sample, later raycast samples may keep buffering. */
        boolean paperStrokeContinuation;

        Session(int tick) {
            this.lastInteractTick = tick;
        }
    }

    public PaintSessionManager(int timeoutTicks) {
        this.timeoutTicks = timeoutTicks;
    }

    /** Starts a session or refreshes its interaction tick. */
    public void startInteract(UUID playerId, int currentTick) {
        Session s = sessions.get(playerId);
        if (s == null) {
            sessions.put(playerId, new Session(currentTick));
            return;
        }
        // Reset buffer if interaction timed out.
        if (currentTick - s.lastInteractTick >= timeoutTicks) {
            s.initialFace = null;
            s.lastCommitted = null;
            s.buffer.clear();
            s.allowNextRaycastBuffer = false;
        }
        s.lastInteractTick = currentTick;
    }

    /**
     * Resets stroke state so a new stroke does not chain from a stale commit.
     */
    public void prepareForExplicitPaintInput(UUID playerId) {
        Session s = sessions.get(playerId);
        if (s == null) {
            return;
        }
        s.lastCommitted = null;
        s.initialFace = null;
        s.paperStrokeContinuation = false;
        s.allowNextRaycastBuffer = false;
    }

    public void setAllowNextRaycastBuffer(UUID playerId) {
        Session s = sessions.get(playerId);
        if (s != null) {
            s.allowNextRaycastBuffer = true;
        }
    }

    /** Whether the next raycast sample may be buffered without main-hand input. */
    public boolean peekAllowNextRaycastBuffer(UUID playerId) {
        Session s = sessions.get(playerId);
        return s != null && s.allowNextRaycastBuffer;
    }

    public void consumeAllowNextRaycastBuffer(UUID playerId) {
        Session s = sessions.get(playerId);
        if (s != null) {
            s.allowNextRaycastBuffer = false;
        }
    }

    /**
     * @param refreshLastInteractTick when true, bumps the session's last interact tick so the session
     *        does not immediately expire on slow strokes.
     */
    public void bufferSample(UUID playerId, int currentTick, PaintSample sample, boolean armPaperStrokeContinuation, boolean refreshLastInteractTick) {
        Session s = sessions.get(playerId);
        if (s == null) {
            return;
        }
        // An expired session takes no samples until startInteract renews it. It also loses
        // continuation, so the stroke cannot silently keep going.
        if (currentTick - s.lastInteractTick >= timeoutTicks) {
            s.paperStrokeContinuation = false;
            return;
        }

        // The first accepted sample fixes the stroke's face until prepareForExplicitPaintInput or
        // a timeout reset clears it.
        if (s.initialFace == null) {
            s.initialFace = sample.face;
        }

        // Do not mix faces.
        if (sample.face != s.initialFace) {
            return;
        }

        s.buffer.add(sample);
        if (armPaperStrokeContinuation) {
            s.paperStrokeContinuation = true;
        }
        // When false, only startInteract advances the tick, so a continuation-only stroke expires
        // after timeoutTicks.
        if (refreshLastInteractTick) {
            s.lastInteractTick = currentTick;
        }
    }

    public boolean isPaperStrokeContinuationActive(UUID playerId) {
        Session s = sessions.get(playerId);
        return s != null && s.paperStrokeContinuation;
    }

    public void clearPaperStrokeContinuation(UUID playerId) {
        Session s = sessions.get(playerId);
        if (s != null) {
            s.paperStrokeContinuation = false;
        }
    }

    public boolean hasSession(UUID playerId) {
        return sessions.containsKey(playerId);
    }

    public void markPaintInput(UUID playerId, int currentTick) {
        lastPaintInputTick.put(playerId, currentTick);
    }

    /**
     * True if paint input was seen within {@code maxAgeTicks} (for short grace periods).
     */
    public boolean isRecentPaintInput(UUID playerId, int currentTick, int maxAgeTicks) {
        Integer t = lastPaintInputTick.get(playerId);
        if (t == null) {
            return false;
        }
        // Inclusive. With maxAgeTicks 5, input at tick 10 still counts at tick 15 but not at 16.
        return currentTick - t <= maxAgeTicks;
    }

    /**
     * Removes both maps' entries, so the next sample needs a new startInteract.
     */
    public void abandonStroke(UUID playerId) {
        sessions.remove(playerId);
        lastPaintInputTick.remove(playerId);
    }

    /**
     * Turns buffered samples into paint commands, chaining each from the last committed sample on the
     * same face; a sample without a predecessor becomes a single-point command.
     */
    public List<PaintCommand> flush(UUID playerId) {
        Session s = sessions.get(playerId);
        if (s == null || s.buffer.isEmpty()) {
            return List.of();
        }

        List<PaintCommand> out = new ArrayList<>(s.buffer.size());
        for (PaintSample sample : s.buffer) {
            // lastCommitted carries over between flushes, so a stroke continues across flush calls
            // until it is reset.
            PaintSample start = s.lastCommitted;
            if (start != null && start.face == sample.face) {
                out.add(new PaintCommand(
                        start.pos,
                        sample.pos,
                        sample.face,
                        start.x, start.y,
                        sample.x, sample.y,
                        sample.radius,
                        sample.colorId
                ));
            } else {
                // Degenerate segment: a single point drawn with the brush.
                out.add(new PaintCommand(
                        sample.pos,
                        sample.pos,
                        sample.face,
                        sample.x, sample.y,
                        sample.x, sample.y,
                        sample.radius,
                        sample.colorId
                ));
            }
            s.lastCommitted = sample;
        }

        s.buffer.clear();
        return out;
    }

    public void pruneInactive(int currentTick) {
        Iterator<Map.Entry<UUID, Session>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Session> e = it.next();
            // Uses the same >= timeoutTicks test as isActive, so every pruned session was already
            // inactive.
            if (currentTick - e.getValue().lastInteractTick >= timeoutTicks) {
                lastPaintInputTick.remove(e.getKey());
                it.remove();
            }
        }
    }

    public boolean isActive(UUID playerId, int currentTick) {
        Session s = sessions.get(playerId);
        if (s == null) {
            return false;
        }
        return currentTick - s.lastInteractTick < timeoutTicks;
    }

    /**
     * A live view of the map. Mutating the manager while iterating it throws
     * ConcurrentModificationException.
     */
    public Iterable<UUID> activePlayerIds() {
        return sessions.keySet();
    }
}
