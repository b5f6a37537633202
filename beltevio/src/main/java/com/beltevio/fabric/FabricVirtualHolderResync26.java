/*
 * On each server chunk load, scans every block column of the chunk from the world's minimum Y up
 * to, but not including, its maximum Y. For each block that is a BlockWithElementHolder with no
 * BlockAwareAttachment at its position, it asks the block for an element holder and attaches it to
 * the chunk as a ticking attachment. init registers the listener, and onChunkLoad does the scan.
 */
package com.beltevio.fabric;

import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.BlockAwareAttachment;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Safety net: when a chunk loads, (re)create virtual holders for blocks that provide one but have no
 * attachment yet.
 */
final class FabricVirtualHolderResync26 {
    /**
     * Flips to true on the first init call and stays true.
     */
    private static final AtomicBoolean INIT = new AtomicBoolean(false);

    private FabricVirtualHolderResync26() {
    }

    static void init() {
        // compareAndSet lets exactly one caller through, so the chunk-load listener is registered
        // once even when init is called again or from several threads.
        if (!INIT.compareAndSet(false, true)) return;

        ServerChunkEvents.CHUNK_LOAD.register((world, chunk, fromLoad) -> onChunkLoad(world, chunk));
    }

    private static void onChunkLoad(ServerLevel world, LevelChunk chunk) {
        if (world == null || chunk == null) return;

        final int minY = world.getMinY();
        final int maxY = world.getMaxY();

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int attached = 0;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = chunk.getPos().getMinBlockX() + x;
                int wz = chunk.getPos().getMinBlockZ() + z;
                for (int y = minY; y < maxY; y++) {
                    cursor.set(wx, y, wz);
                    BlockState st = chunk.getBlockState(cursor);
                    // Non-holder blocks are skipped before the more costly attachment lookup.
                    if (!(st.getBlock() instanceof BlockWithElementHolder holderFactory)) continue;

                    // Check attachment first to avoid double-creating.
                    if (BlockAwareAttachment.get(world, cursor) != null) continue;

                    try {
                        // The cursor is mutable and reused for every position, so an immutable
                        // copy is passed to calls that may keep the position. A throw from one
                        // block is swallowed, and the scan goes on with the next position.
                        ElementHolder holder = holderFactory.createElementHolder(world, cursor.immutable(), st);
                        if (holder != null) {
                            ChunkAttachment.ofTicking(holder, world, cursor.immutable());
                            attached++;
                        }
                    } catch (Throwable t) {
                        // Never crash the chunk load path because of a missing holder.
                    }
                }
            }
        }
    }
}
