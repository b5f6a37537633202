package com.beltevio.enginecore;

/**
 * Shared tuning for break particles.
 * <ul>
 *   <li><b>Mid-mining</b> ({@link #NOVA_MINING_PARTICLE_COUNT}, {@link #NOVA_MINING_FACE_OFFSET},
 *       {@link #NOVA_MINING_SPREAD}, {@link #NOVA_MINING_SPEED}).</li>
 *   <li><b>Final</b> ({@link #NOVA_FINAL_BREAK_PARTICLE_COUNT}, {@link #NOVA_FINAL_BREAK_OFFSET},
 *       {@link #NOVA_FINAL_BREAK_SPEED}).</li>
 * </ul>
 */
public final class SquiddyBreakParticleTuning {

    /** Particles per mid-mining batch. */
    public static final int NOVA_MINING_PARTICLE_COUNT = 1;

    /** Axis offset from the hit block center toward the struck face. */
    public static final double NOVA_MINING_FACE_OFFSET = 0.60D;

    /** Random spread of a mid-mining batch. */
    public static final double NOVA_MINING_SPREAD = 0.20D;

    /** Particle speed for mid-mining batches. */
    public static final double NOVA_MINING_SPEED = 0.0D;

    /** Final burst particle count. */
    public static final int NOVA_FINAL_BREAK_PARTICLE_COUNT = 70;

    /** Spread radius for the final burst. */
    public static final double NOVA_FINAL_BREAK_OFFSET = 0.30D;

    /** Particle speed for the final burst. */
    public static final double NOVA_FINAL_BREAK_SPEED = 0.0D;

    /**
     * Constants holder only; never instantiated.
     */
    private SquiddyBreakParticleTuning() {}
}
