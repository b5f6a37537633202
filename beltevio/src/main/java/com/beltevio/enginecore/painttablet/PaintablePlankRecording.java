/*
 * Turns per-tick view raycasts and explicit dye input into buffered samples in a
 * PaintSessionManager, which chains them into paint commands on flush. Each tick drops the stroke,
 * skips the sample or buffers it. The choice depends on the use animation, recent paint input, a
 * one-shot allow flag and, for paper strokes, a continuation flag.
 */
package com.beltevio.enginecore.painttablet;

import com.beltevio.engineapi.paint.PaintCommand;
import com.beltevio.engineapi.paint.PaintSample;
import com.beltevio.engineapi.paint.PaintablePlankRayHit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Records paper / paint-tablet strokes from server-side view raycasts.
 */
public final class PaintablePlankRecording {

    /**
     * Color id buffered when the caller passes -1 instead of a dye color.
     */
    private static final byte DEFAULT_NON_DYE_COLOR_ID = 119;

    private PaintablePlankRecording() {
    }

    /**
     * Explicit dye input tick: marks paint input, flushes the previous stroke, seeds another buffered sample.
     */
    public static List<PaintCommand> startDrawingAndFlush(
            PaintSessionManager sessions,
            UUID playerId,
            int serverTick,
            Runnable seedOneRaycastSample
    ) {
        sessions.markPaintInput(playerId, serverTick);
        // Flushing before the reset lets pending samples still chain from the old last commit; the
        // reset then makes the seeded sample start a fresh single-point command.
        List<PaintCommand> flushed = new ArrayList<>(sessions.flush(playerId));
        sessions.prepareForExplicitPaintInput(playerId);
        sessions.startInteract(playerId, serverTick);
        // Marking input first and setting the allow flag let a sample taken by the callback be
        // buffered without the use animation; the second flush emits it at once.
        sessions.setAllowNextRaycastBuffer(playerId);
        seedOneRaycastSample.run();
        flushed.addAll(sessions.flush(playerId));
        return flushed;
    }

    /**
     * One server tick of view-ray sampling.
     *
     * @param premiumBlocked premium and map color not allowed — when true, nothing is buffered
     */
    public static void recordViewRaycastTick(
            PaintSessionManager sessions,
            UUID playerId,
            int serverTick,
            boolean useAnimRunning,
            PaintablePlankRayHit hit,
            int dyeStackCount,
            byte colorId,
            boolean premiumBlocked,
            boolean excludePaintTabletDraw,
            boolean strokeMatchesMainHandDye
    ) {
        boolean strokeContinuation =
                excludePaintTabletDraw && sessions.isPaperStrokeContinuationActive(playerId);
        // With no animation, no paper continuation and no input within the grace ticks, the
        // session and its input record are removed.
        if (!useAnimRunning
                && !strokeContinuation
                && !sessions.isRecentPaintInput(playerId, serverTick, PaintTabletConstants.PAINT_INPUT_GRACE_TICKS)) {
            sessions.abandonStroke(playerId);
            return;
        }
        if (hit == null) {
            if (excludePaintTabletDraw) {
                boolean preserveContinuationDuringOffPlaneSample =
                        strokeMatchesMainHandDye && colorId != -1 && sessions.isPaperStrokeContinuationActive(playerId);
                if (!preserveContinuationDuringOffPlaneSample) {
                    sessions.clearPaperStrokeContinuation(playerId);
                }
            }
            return;
        }
        byte effectiveColor = colorId == -1 ? DEFAULT_NON_DYE_COLOR_ID : colorId;
        // This comes after the null-hit handling, so a blocked tick with no hit still updates
        // continuation, but a blocked tick never touches the buffer.
        if (premiumBlocked) {
            return;
        }
        boolean consumeAllowNext =
                !useAnimRunning && sessions.peekAllowNextRaycastBuffer(playerId);
        boolean wantsBufferedSample =
                useAnimRunning
                        || consumeAllowNext
                        || (excludePaintTabletDraw && sessions.isPaperStrokeContinuationActive(playerId)
                        && sessions.hasSession(playerId));
        if (!wantsBufferedSample) {
            return;
        }
        PaintTabletCoords.Pixel facePx = PaintTabletCoords.hitFractionToFacePixels(
                hit.face(), hit.hx(), hit.hy(), hit.hz());
        int radius = PaintTabletBrush.radiusFromStackCount(dyeStackCount);

        // Only the animation or the allow flag may create a session; a continuation-only tick
        // needs one already.
        if (!sessions.hasSession(playerId)) {
            if (useAnimRunning) {
                sessions.startInteract(playerId, serverTick);
            } else if (consumeAllowNext) {
                sessions.startInteract(playerId, serverTick);
            } else {
                return;
            }
        }
        if (consumeAllowNext) {
            sessions.consumeAllowNextRaycastBuffer(playerId);
        }
        // Continuation-only ticks neither re-arm continuation nor refresh the idle tick, so
        // bufferSample drops them and clears continuation once the session times out.
        boolean excludeTabletForPaperTick = useAnimRunning || consumeAllowNext;
        boolean refreshIdle = useAnimRunning || consumeAllowNext;
        sessions.bufferSample(
                playerId,
                serverTick,
                new PaintSample(hit.blockPos(), hit.face(), facePx.x, facePx.y, radius, effectiveColor),
                excludePaintTabletDraw && excludeTabletForPaperTick,
                refreshIdle
        );
    }
}
