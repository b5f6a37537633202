/*
 * Tests how PaintSessionManager turns a player's buffered samples into line commands. A stroke
 * keeps to one face and carries on across flushes. An explicit new input restarts it, and a
 * session lapses once idle ticks run past the span given to the constructor.
 */
package com.beltevio.enginecore.painttablet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.engineapi.math.BlockPos3i;
import com.beltevio.engineapi.math.Face;
import com.beltevio.engineapi.paint.PaintCommand;
import com.beltevio.engineapi.paint.PaintSample;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PaintSessionManagerTest {

    private static final UUID P = UUID.randomUUID();
    private static final BlockPos3i POS = BlockPos3i.of(0, 64, 0);

    private static PaintSample sample(Face face, int x, int y) {
        // Every sample is on the same block with radius 2 and colour 119, so only face and pixel
        // vary between samples.
        return new PaintSample(POS, face, x, y, 2, (byte) 119);
    }

    private static String segment(PaintCommand c) {
        return c.x0 + "," + c.y0 + "->" + c.x1 + "," + c.y1;
    }

    @Test
    void strokeChainsOnOneFaceAcrossFlushes() {
        // With this span and a start at tick 0, the test below sees the session lapse by tick 8.
        PaintSessionManager m = new PaintSessionManager(8);
        m.startInteract(P, 0);
        m.bufferSample(P, 1, sample(Face.NORTH, 10, 10), false, true);
        m.bufferSample(P, 2, sample(Face.UP, 50, 50), false, true); // other face: dropped
        m.bufferSample(P, 3, sample(Face.NORTH, 20, 12), false, true);
        List<PaintCommand> first = m.flush(P);
        // The first sample of a stroke yields a zero-length segment (a dot). Each later segment
        // starts at the previous point, so the UP sample left no trace in the chain.
        assertEquals(List.of("10,10->10,10", "10,10->20,12"), first.stream().map(PaintSessionManagerTest::segment).toList());
        assertEquals(2, first.get(1).radius);

        m.bufferSample(P, 4, sample(Face.NORTH, 30, 15), false, true);
        // The chain survives the flush: the new segment starts at (20,12), the last point of the
        // previous flush.
        assertEquals("20,12->30,15", segment(m.flush(P).get(0)));

        // An explicit new input starts a fresh stroke, even on another face.
        m.prepareForExplicitPaintInput(P);
        m.bufferSample(P, 5, sample(Face.UP, 1, 2), false, true);
        assertEquals("1,2->1,2", segment(m.flush(P).get(0)));
        // Once drained, a flush with nothing buffered returns an empty list.
        assertTrue(m.flush(P).isEmpty());
    }

    @Test
    void idleSessionExpiresAndRestarts() {
        PaintSessionManager m = new PaintSessionManager(8);
        m.startInteract(P, 0);
        // With the fourth argument true, this sample switches on the paper-stroke continuation
        // checked next.
        m.bufferSample(P, 2, sample(Face.EAST, 5, 5), true, false);
        assertTrue(m.isPaperStrokeContinuationActive(P));
        m.flush(P);
        // Samples that did not refresh the tick let the session lapse at tick 8.
        m.bufferSample(P, 8, sample(Face.EAST, 9, 9), false, true);
        assertFalse(m.isPaperStrokeContinuationActive(P) || m.isActive(P, 8));
        // The sample at tick 8 came after the lapse, so no command is left to flush.
        assertTrue(m.flush(P).isEmpty());

        // Restarting after the timeout forgets the old chain.
        m.startInteract(P, 20);
        m.bufferSample(P, 21, sample(Face.EAST, 9, 9), false, true);
        // The result is a dot at (9,9), not a segment from (5,5), because the earlier chain was
        // forgotten.
        assertEquals("9,9->9,9", segment(m.flush(P).get(0)));

        // Tick 40 is well past the last activity at tick 21, so the session is removed, not just
        // marked inactive.
        m.pruneInactive(40);
        assertFalse(m.hasSession(P));
    }
}
