package com.beltevio.fabric;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * On chunk load, and as each frame entity loads, removes paint-plank item
 * frames whose supporting block (in a loaded chunk) is no longer a paintable
 * plank. Candidates are frames tagged {@code ssp_paint_frame}, or invisible
 * fixed frames holding a filled map.
 */
public final class FabricPaintPlankOrphanCleanup {
    private static final AtomicBoolean INIT = new AtomicBoolean(false);

    private FabricPaintPlankOrphanCleanup() {
    }

    public static void init() {
        if (!INIT.compareAndSet(false, true)) {
            return;
        }
        ServerChunkEvents.CHUNK_LOAD.register(FabricPaintPlankOrphanCleanup::sweep);
        // A chunk's entities load after its blocks, so the sweep above may find none of its frames;
        // each frame is checked as it loads, in the same way.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof class_1533 frame && isPaintPlankFrameCandidate(frame)) {
                removeIfOrphaned(world, frame);
            }
        });
    }

    private static void sweep(class_3218 world, class_2818 chunk) {
        if (world == null || chunk == null) {
            return;
        }
        int minX = chunk.method_12004().method_8326();
        int minZ = chunk.method_12004().method_8328();
        // Extends one block past the chunk on each side and covers the full height, so frames
        // hanging just over the border are found as well.
        class_238 box = new class_238(
                minX - 1, -2048.0, minZ - 1,
                minX + 17, 2048.0, minZ + 17);
        List<class_1533> frames = world.method_8390(class_1533.class, box,
                FabricPaintPlankOrphanCleanup::isPaintPlankFrameCandidate);
        for (class_1533 frame : frames) {
            removeIfOrphaned(world, frame);
        }
    }

    private static void removeIfOrphaned(class_3218 world, class_1533 frame) {
        class_2350 face = PaintTabletBlockEntity.trueFacing(frame);
        // The support block is the cell behind the frame, opposite its facing.
        class_2338 supportPos = frame.method_24515().method_10093(face.method_10153());
        // If the support is in an unloaded chunk the frame is kept, to avoid removing frames
        // whose support simply is not loaded yet.
        if (!world.method_22340(supportPos)) {
            return;
        }
        if (FabricPolymerBlocks.isPaintablePlankBlock(world.method_8320(supportPos).method_26204())) {
            return;
        }
        // The held map is cleared before discarding, so the frame does not drop its item.
        frame.method_6935(class_1799.field_8037);
        frame.method_31472();
    }

    private static boolean isPaintPlankFrameCandidate(class_1533 frame) {
        if (frame.method_5752().contains("ssp_paint_frame")) {
            return true;
        }
        // Untagged frames count only if they are both invisible and fixed and hold a filled map.
        if (!frame.method_5767() || !frame.method_5655()) {
            return false;
        }
        class_1799 held = frame.method_6940();
        return !held.method_7960() && held.method_7909() == class_1802.field_8204;
    }
}
