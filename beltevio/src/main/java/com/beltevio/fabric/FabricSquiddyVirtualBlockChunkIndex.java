package com.beltevio.fabric;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Helper index: a fast chunk->packed-position lookup for currently-known virtual blocks,
 * so chunk-scoped work can find positions in a chunk without scanning every custom block.
 */
public final class FabricSquiddyVirtualBlockChunkIndex {
    /**
     * Only ever incremented; counts successful calls to add, including re-adds of a position
     * already present.
     */
    private static final AtomicInteger INDEX_ADD_COUNT = new AtomicInteger(0);
    private static final AtomicInteger INDEX_REMOVE_COUNT = new AtomicInteger(0);

    private FabricSquiddyVirtualBlockChunkIndex() {
    }

    /**
     * Chunks are keyed per dimension, so the same chunk coordinates in two worlds never share a
     * set.
     */
    private record ChunkKey(UUID dimId, int chunkX, int chunkZ) {
        static ChunkKey of(class_3218 world, class_2338 pos) {
            class_1923 cp = new class_1923(pos);
            return new ChunkKey(FabricSquiddyVirtualBlockChunkIndex.dimId(world), cp.field_9181, cp.field_9180);
        }
    }

    /**
     * A name-based UUID is deterministic, so the same dimension id always yields the same key
     * across calls.
     */
    private static UUID dimId(class_3218 world) {
        String s = world.method_27983().method_29177().toString();
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    private static final ConcurrentHashMap<ChunkKey, Set<Long>> BY_CHUNK = new ConcurrentHashMap<>();

    /** Adds a position by its packed long form. */
    public static void add(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        ChunkKey k = ChunkKey.of(world, pos);
        // Sets are concurrent so add, remove and iteration may run from different threads without
        // external locking. The position is added inside the map's compute, so remove cannot drop
        // the set between its lookup and the add.
        BY_CHUNK.compute(k, (x, set) -> {
            Set<Long> s = set != null ? set : ConcurrentHashMap.<Long>newKeySet();
            s.add(pos.method_10063());
            return s;
        });
        INDEX_ADD_COUNT.incrementAndGet();
    }

    /** Removes a position by its packed long form. */
    public static void remove(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return;
        }
        ChunkKey k = ChunkKey.of(world, pos);
        Set<Long> set = BY_CHUNK.get(k);
        if (set == null) {
            return;
        }
        set.remove(pos.method_10063());
        INDEX_REMOVE_COUNT.incrementAndGet();
        // Empty sets are dropped so the map only holds chunks with at least one position. The
        // check runs inside the map's compute, as add does, so a position added by another thread
        // keeps its set.
        BY_CHUNK.computeIfPresent(k, (x, s) -> s.isEmpty() ? null : s);
    }

    /**
     * Iterate currently-indexed block positions in a chunk.
     */
    public static void forEachPosition(class_3218 world, class_1923 chunkPos, @Nullable Consumer<class_2338> consumer) {
        if (world == null || chunkPos == null || consumer == null) {
            return;
        }
        // Built from chunk coordinates directly; it must match ChunkKey.of, which derives the same
        // fields from a block position.
        ChunkKey k = new ChunkKey(dimId(world), chunkPos.field_9181, chunkPos.field_9180);
        Set<Long> set = BY_CHUNK.get(k);
        if (set == null || set.isEmpty()) {
            return;
        }
        // Iterates a copy so the consumer may add or remove positions in this chunk without
        // disturbing the loop.
        List<Long> snap = new ArrayList<>(set);
        for (Long packed : snap) {
            consumer.accept(class_2338.method_10092(packed));
        }
    }
}
