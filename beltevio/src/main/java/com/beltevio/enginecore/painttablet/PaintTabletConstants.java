package com.beltevio.enginecore.painttablet;

/**
 * Tunables for paint tablet / raycast behavior.
 */
public final class PaintTabletConstants {
    private PaintTabletConstants() {
    }

    /** Ray length for drawing raycasts. */
    public static final double DRAW_RAYCAST_RANGE = 64.0D;

    /** Idle ticks before a paint session expires. */
    public static final int SESSION_TIMEOUT_TICKS = 8;

    /**
     * Recent paint input keeps a stroke in {@link PaintSessionManager} alive for this many ticks.
     */
    public static final int PAINT_INPUT_GRACE_TICKS = 5;

    /** Reach of the virtual interaction ray, in blocks. */
    public static final double VIRTUAL_INTERACTION_RAY_BLOCKS = 5.0D;

    /** Virtual hitbox size and vertical offset used for reach. */
    public static final float VIRTUAL_HITBOX_WIDTH = 1.2F;
    /**
     * Width and height are equal, and the offset is minus half the height.
     */
    public static final float VIRTUAL_HITBOX_HEIGHT = 1.2F;
    public static final double VIRTUAL_HITBOX_OFFSET_Y = -0.6D;
}
