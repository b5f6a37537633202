// Stand-in for Minecraft's world (not the real class): block states, block entities, entities and loaded chunks in maps, with the sounds it was asked to play.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    /** A sound the world was asked to play; {@code except} is the player it was not sent to. */
    public record PlayedSound(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch) {
    }

    public final class_5819 field_9229 = new class_5819();
    private final boolean client;
    private final class_5321<class_1937> key;
    final Map<class_2338, class_2680> blocks = new HashMap<>();
    final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    final List<class_1297> entities = new ArrayList<>();
    final Map<class_1923, class_2818> loadedChunks = new HashMap<>();
    /** The entities of each unloaded chunk, kept aside as a save keeps them. */
    private final Map<class_1923, List<class_1297>> unloadedEntities = new HashMap<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<class_2338> blockUpdates = new ArrayList<>();
    long time;

    protected class_1937(class_5321<class_1937> key, boolean client) {
        this.key = key;
        this.client = client;
    }

    public boolean method_8608() {
        return client;
    }

    public MinecraftServer method_8503() {
        // Always null here; in the host, a server world returns its server.
        return null;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** World time in ticks. */
    public long method_75260() {
        return time;
    }

    // --- blocks ---

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets the state (loading its chunk). When the block changes, the old block hears of it while its block
     * entity is still in place, then that block entity is removed; a block entity provider gets a new one.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // This method sends no neighbour or shape updates for any flags, unlike the host.
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) {
            return false;
        }
        loadChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (state.method_26215()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        boolean blockChanged = !old.method_27852(state.method_26204());
        if (blockChanged) {
            if (this instanceof class_3218 sw) {
                old.method_26204().method_66388(old, sw, pos, false);
            }
            class_2586 gone = blockEntities.remove(pos);
            if (gone != null) {
                gone.method_11012();
            }
        }
        if (state.method_26204() instanceof class_2343 provider && !blockEntities.containsKey(pos)
                && method_8320(pos) == state) {
            class_2586 be = provider.method_10123(pos, state);
            if (be != null) {
                blockEntities.put(pos, be);
                be.method_31662(this);
            }
        }
        afterStateChange(pos, old, state);
        return true;
    }

    void afterStateChange(class_2338 pos, class_2680 old, class_2680 state) {
    }

    /** Tells clients a block changed; the stand-in has no clients, so it records the positions. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        blockUpdates.add(pos.method_10062());
    }

    public List<class_2338> blockUpdates() {
        return blockUpdates;
    }

    // --- chunks ---

    public boolean method_22340(class_2338 pos) {
        return loadedChunks.containsKey(new class_1923(pos));
    }

    /** Loads the chunk if it is not loaded and returns it; as in the host, its entities load after its blocks. */
    public class_2818 loadChunk(int chunkX, int chunkZ) {
        class_1923 cp = new class_1923(chunkX, chunkZ);
        class_2818 chunk = loadedChunks.get(cp);
        if (chunk == null) {
            chunk = new class_2818(this, cp);
            loadedChunks.put(cp, chunk);
            afterChunkLoad(chunk);
            List<class_1297> held = unloadedEntities.remove(cp);
            if (held != null) {
                for (class_1297 e : held) {
                    entities.add(e);
                    afterEntityLoad(e);
                }
            }
        }
        return chunk;
    }

    void afterChunkLoad(class_2818 chunk) {
    }

    /** Marks the chunk unloaded; its blocks stay in the world's maps, its entities (players aside) are kept aside. */
    public void unloadChunk(int chunkX, int chunkZ) {
        class_1923 cp = new class_1923(chunkX, chunkZ);
        loadedChunks.remove(cp);
        List<class_1297> held = unloadedEntities.computeIfAbsent(cp, k -> new ArrayList<>());
        entities.removeIf(e -> !(e instanceof class_3222) && new class_1923(e.method_24515()).equals(cp) && held.add(e));
    }

    // --- entities ---

    /** Spawns the entity; one spawned into an unloaded chunk is kept aside with that chunk's entities. */
    public boolean method_8649(class_1297 entity) {
        List<class_1297> held = unloadedEntities.get(new class_1923(entity.method_24515()));
        if (held != null) {
            held.add(entity);
            return true;
        }
        entities.add(entity);
        afterEntityLoad(entity);
        return true;
    }

    void afterEntityLoad(class_1297 entity) {
    }

    /** Entities of the class whose position lies in the box and that pass the filter; discarded ones are dropped. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        entities.removeIf(class_1297::method_31481);
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            // Only the entity's position is tested; the host intersects the box with the entity's
            // bounding box, so overlapping entities count there.
            if (type.isInstance(e) && box.containsPoint(e.method_23317(), e.method_23318(), e.method_23321())) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    // --- sounds ---

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, category, volume, pitch));
    }

    public List<PlayedSound> playedSounds() {
        return playedSounds;
    }

    // --- raycast ---

    /**
     * Casts the context's segment through the block states: every block but air and light counts as a full
     * cube. Returns the first face hit, or a miss at the end point.
     */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 a = ctx.start;
        class_243 b = ctx.end;
        double dx = b.field_1352 - a.field_1352;
        double dy = b.field_1351 - a.field_1351;
        double dz = b.field_1350 - a.field_1350;
        int x = (int) Math.floor(a.field_1352);
        int y = (int) Math.floor(a.field_1351);
        int z = (int) Math.floor(a.field_1350);
        int ex = (int) Math.floor(b.field_1352);
        int ey = (int) Math.floor(b.field_1351);
        int ez = (int) Math.floor(b.field_1350);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double tMaxX = dx > 0 ? (x + 1 - a.field_1352) * tDeltaX : dx < 0 ? (a.field_1352 - x) * tDeltaX : Double.POSITIVE_INFINITY;
        double tMaxY = dy > 0 ? (y + 1 - a.field_1351) * tDeltaY : dy < 0 ? (a.field_1351 - y) * tDeltaY : Double.POSITIVE_INFINITY;
        double tMaxZ = dz > 0 ? (z + 1 - a.field_1350) * tDeltaZ : dz < 0 ? (a.field_1350 - z) * tDeltaZ : Double.POSITIVE_INFINITY;
        int steps = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z);
        for (int i = 0; i <= steps; i++) {
            class_2338 pos = new class_2338(x, y, z);
            class_3965 hit = hitCube(a, dx, dy, dz, pos);
            if (hit != null) {
                return hit;
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return class_3965.method_17778(b, class_2350.method_10142(-dx, -dy, -dz), class_2338.method_49637(
                b.field_1352, b.field_1351, b.field_1350));
    }

    private class_3965 hitCube(class_243 a, double dx, double dy, double dz, class_2338 pos) {
        class_2680 state = method_8320(pos);
        // The context's shape and fluid options are ignored; the host tests each block's outline
        // or collision shape and can stop on fluids.
        if (state.method_26215() || state.method_26204() instanceof class_6089) {
            return null;
        }
        double[] o = {a.field_1352, a.field_1351, a.field_1350};
        double[] d = {dx, dy, dz};
        int[] lo = {pos.method_10263(), pos.method_10264(), pos.method_10260()};
        double tNear = Double.NEGATIVE_INFINITY;
        double tFar = Double.POSITIVE_INFINITY;
        int nearAxis = -1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < lo[i] || o[i] > lo[i] + 1) {
                    return null;
                }
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i];
            double t2 = (lo[i] + 1 - o[i]) / d[i];
            double near = Math.min(t1, t2);
            if (near > tNear) {
                tNear = near;
                nearAxis = i;
            }
            tFar = Math.min(tFar, Math.max(t1, t2));
        }
        if (tNear > tFar || tFar < 0 || tNear > 1) {
            return null;
        }
        if (tNear < 0 || nearAxis < 0) {
            return new class_3965(a, class_2350.method_10142(-dx, -dy, -dz), pos, true);
        }
        class_2350 side = switch (nearAxis) {
            case 0 -> dx > 0 ? class_2350.field_11039 : class_2350.field_11034;
            case 1 -> dy > 0 ? class_2350.field_11033 : class_2350.field_11036;
            default -> dz > 0 ? class_2350.field_11043 : class_2350.field_11035;
        };
        return new class_3965(new class_243(a.field_1352 + dx * tNear, a.field_1351 + dy * tNear, a.field_1350 + dz * tNear),
                side, pos, false);
    }
}
