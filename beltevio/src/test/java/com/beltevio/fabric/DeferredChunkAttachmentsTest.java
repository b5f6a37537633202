/*
 * Exercises the deferred attachment queue for virtual block holders and the deferred
 * light-listener pulse by driving a test server through stop, start, chunk unload and chunk load
 * while counting ticks. Each test queues work through the queue helper, advances the server, then
 * reads the holder's attachment, its element list or the world's recorded block updates. Holders
 * are expected to attach only on a tick while the server runs and their chunk is loaded. They are
 * expected to be destroyed when their block is not virtual, or when the server stops with them
 * still queued.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;

import java.util.Collections;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class DeferredChunkAttachmentsTest {
    /** A holder made as the virtual table makes it, queued for the position. */
    private static ElementHolder queue(class_3218 world, class_2338 pos) {
        // Always builds the holder from the royal table's default state, whatever block stands at
        // the position, so the last test can queue it against a plain block.
        class_2680 table = class_7923.field_41175.method_63535(
                class_2960.method_60655("squidserversitems", "squiddy_crafting_table_royal")).method_9564();
        ElementHolder holder = ((BlockWithElementHolder) table.method_26204()).createElementHolder(world, pos, table);
        // Returns the holder unattached; the tests read its attachment after later ticks to see
        // when the queue let it through.
        DeferredChunkAttachments.deferTicking(world, pos, holder);
        return holder;
    }

    @Test
    void holdersQueuedBeforeStartOrBeforeTheirChunkLoadsAttachOnALaterTick() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 table = MiningFeedbackTest.place(world, "squiddy_crafting_table_royal", 0, 2000);
        class_2338 furnace = MiningFeedbackTest.place(world, "squiddy_furnace_paper", 40, 2000);
        server.stop();

        ElementHolder beforeStart = queue(world, table);
        // A tick while the server is stopped must leave the queued holder waiting, neither
        // attached nor dropped.
        server.tick();
        assertNull(beforeStart.getAttachment());
        server.start();
        server.tick();
        assertNotNull(beforeStart.getAttachment());

        // The furnace at x 40, z 2000 lies in chunk column (40 >> 4, 2000 >> 4) = (2, 125), so
        // only its chunk goes; the table's chunk (0, 125) stays loaded.
        world.unloadChunk(2, 125);
        ElementHolder beforeLoad = queue(world, furnace);
        ModTestHost.tick(server, 3);
        assertNull(beforeLoad.getAttachment());
        world.loadChunk(2, 125);
        server.tick();
        assertNotNull(beforeLoad.getAttachment());
    }

    @Test
    void aLoneHolderAndPulseStillWaitingAfterThirtyTicksLandWhenTheChunkLoads() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 table = MiningFeedbackTest.place(world, "squiddy_crafting_table_squid", 160, 2006);
        class_2338 pulsed = new class_2338(168, 64, 2014);
        server.tick();
        // The table at (160, 2006) and the pulsed position (168, 2014) both fall in chunk (10,
        // 125), so both waits end with the single load below.
        world.unloadChunk(10, 125);
        ElementHolder waiting = queue(world, table);
        DeferredChunkAttachments.deferPostLoadLightListenerPulse(world, pulsed);
        ModTestHost.tick(server, 30);
        world.loadChunk(10, 125);
        server.tick();
        assertNotNull(waiting.getAttachment());
        // Exactly one update: a pulse that waited thirty ticks is sent once on load, neither
        // dropped nor repeated.
        assertEquals(1, Collections.frequency(world.blockUpdates(), pulsed));
    }

    @Test
    void aTablePlacedWhileTheServerRunsGetsOneLightPulseOnTheNextTick() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 table = MiningFeedbackTest.place(world, "squiddy_crafting_table_squid", 120, 2004);
        // Placing alone records no update at the table; the pulse comes on the next tick, and the
        // three further ticks show it is not sent again.
        assertFalse(world.blockUpdates().contains(table));
        server.tick();
        assertEquals(1, Collections.frequency(world.blockUpdates(), table));
        ModTestHost.tick(server, 3);
        assertEquals(1, Collections.frequency(world.blockUpdates(), table));
    }

    @Test
    void aHolderWhoseBlockIsNoLongerVirtualOrThatIsQueuedAtStopIsDestroyed() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 plain = new class_2338(2, 64, 2002);
        world.method_8652(plain, class_2246.field_10161.method_9564(), 3);
        ElementHolder notVirtual = queue(world, plain);
        server.tick();
        // The position holds a plain block, so the holder is not attached and its elements are
        // cleared.
        assertNull(notVirtual.getAttachment());
        assertTrue(notVirtual.getElements().isEmpty());

        class_2338 unloaded = MiningFeedbackTest.place(world, "squiddy_crafting_table_paper", 80, 2002);
        // x 80 gives chunk column 5, so the paper table's chunk is unloaded before its holder is
        // queued.
        world.unloadChunk(5, 125);
        ElementHolder atStop = queue(world, unloaded);
        server.stop();
        // Stopping with the holder still queued destroys it, leaving no elements.
        assertEquals(0, atStop.getElements().size());
        server.start();
        world.loadChunk(5, 125);
        server.tick();
        // After restart and reload the destroyed holder stays unattached, so the stop emptied the
        // queue rather than keeping it for the next start.
        assertNull(atStop.getAttachment());
    }
}
