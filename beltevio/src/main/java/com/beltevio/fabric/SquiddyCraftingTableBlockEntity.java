/*
 * Block entity for the squiddy crafting table; the first time it is attached to a server-side
 * world, it asks DeferredChunkAttachments for a deferred light listener pulse at its position.
 */
package com.beltevio.fabric;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Defers a one-shot light listener pulse the first time this block entity is attached to a server world.
 */
public final class SquiddyCraftingTableBlockEntity extends class_2586 {
    private boolean didPostLoadPulse = false;

    public SquiddyCraftingTableBlockEntity(class_2338 pos, class_2680 state) {
        super(FabricPolymerBlocks.SQUIDDY_CRAFTING_TABLE_BLOCK_ENTITY_TYPE, pos, state);
    }

    @Override
    public void method_31662(class_1937 world) {
        super.method_31662(world);
        if (didPostLoadPulse) {
            return;
        }
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }
        if (serverWorld.method_8608()) {
            return;
        }
        if (serverWorld.method_8503() == null) {
            return;
        }
        // The flag is set before scheduling and is not stored anywhere else, so each new block
        // entity instance pulses at most once. The position is passed as an immutable copy.
        didPostLoadPulse = true;
        class_2338 blockPos = this.field_11867.method_10062();
        DeferredChunkAttachments.deferPostLoadLightListenerPulse(serverWorld, blockPos);
    }
}
