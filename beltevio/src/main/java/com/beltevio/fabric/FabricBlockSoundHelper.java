/*
 * Plays block sounds from the server, centred on a block position, and keeps per-thread state that
 * lets callers open a window in which place sounds are allowed and counted. The flag and counter
 * are ThreadLocals, so runAllowingServerPlaceSound and noteServerPlaceSoundEmitted only affect
 * code on the same thread. The count keeps growing across windows until
 * resetServerPlaceSoundCount.
 */
package com.beltevio.fabric;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

/**
 * Server-side block place and break sound helpers.
 */
public final class FabricBlockSoundHelper {

    private FabricBlockSoundHelper() {
    }

    /** Whether server-side place sounds are currently allowed on this thread. */
    private static final ThreadLocal<Boolean> ALLOW_SERVER_PLACE_SOUND = ThreadLocal.withInitial(() -> false);

    /** Counts server-side place-sound emissions while allowed, since the last reset. */
    private static final ThreadLocal<Integer> SERVER_PLACE_SOUND_COUNT = ThreadLocal.withInitial(() -> 0);

    public static boolean isAllowingServerPlaceSound() {
        return Boolean.TRUE.equals(ALLOW_SERVER_PLACE_SOUND.get());
    }

    /** Runs {@code r} with server-side place sounds allowed, restoring the previous state afterwards. */
    public static void runAllowingServerPlaceSound(Runnable r) {
        if (r == null)
            return;
        // Saving the prior value lets a nested call restore the outer window instead of switching
        // it off; the finally block restores it even if r throws.
        boolean prev = Boolean.TRUE.equals(ALLOW_SERVER_PLACE_SOUND.get());
        ALLOW_SERVER_PLACE_SOUND.set(true);
        try {
            r.run();
        } finally {
            ALLOW_SERVER_PLACE_SOUND.set(prev);
        }
    }

    public static void resetServerPlaceSoundCount() {
        SERVER_PLACE_SOUND_COUNT.set(0);
    }

    public static void noteServerPlaceSoundEmitted() {
        // Emissions outside an allowed window are not counted.
        if (!isAllowingServerPlaceSound())
            return;
        Integer v = SERVER_PLACE_SOUND_COUNT.get();
        if (v == null)
            v = 0;
        SERVER_PLACE_SOUND_COUNT.set(v + 1);
    }

    /** Total place-sound emissions (allowed portion) since the last reset. */
    public static int getServerPlaceSoundCount() {
        Integer v = SERVER_PLACE_SOUND_COUNT.get();
        return v == null ? 0 : v;
    }

    /**
     * Same as the five-argument form with allowBlockItems false.
     */
    public static void tryPlayDelegatedPlaceSoundIfVanillaSkipped(
            class_3218 world,
            class_2338 placedBlockPos,
            class_1799 stackBeforeInteract,
            class_2680 blockStateAtPlacedCellBeforeInteract) {
        tryPlayDelegatedPlaceSoundIfVanillaSkipped(world, placedBlockPos, stackBeforeInteract,
                blockStateAtPlacedCellBeforeInteract, false);
    }

    /**
     * Plays the place sound of the block now at {@code placedBlockPos} if its state changed
     * during the interaction. Block items are skipped unless {@code allowBlockItems} is true.
     */
    public static void tryPlayDelegatedPlaceSoundIfVanillaSkipped(
            class_3218 world,
            class_2338 placedBlockPos,
            class_1799 stackBeforeInteract,
            class_2680 blockStateAtPlacedCellBeforeInteract,
            boolean allowBlockItems) {
        if (world == null || placedBlockPos == null)
            return;
        if (stackBeforeInteract == null || blockStateAtPlacedCellBeforeInteract == null)
            return;
        if (!allowBlockItems && stackBeforeInteract.method_7909() instanceof class_1747)
            return;

        class_2680 after = world.method_8320(placedBlockPos);
        // Uses equals against the state captured before the interaction, and an unchanged state
        // plays nothing. Example: a different state before and a placed block after plays that
        // block's method_10598 sound, with the group's method_10597 and method_10599 values.
        if (!after.equals(blockStateAtPlacedCellBeforeInteract)) {
            class_2498 sg = after.method_26231();
            // The +0.5 offsets centre the sound in the block cell.
            world.method_43128(
                    null,
                    placedBlockPos.method_10263() + 0.5,
                    placedBlockPos.method_10264() + 0.5,
                    placedBlockPos.method_10260() + 0.5,
                    sg.method_10598(),
                    class_3419.field_15245,
                    sg.method_10597(),
                    sg.method_10599());
        }
    }

    /**
     * There are no null checks, so world, pos and brokenState must all be non-null. The sound
     * group comes from the given state, not from the world at pos.
     */
    public static void playBlockBreakSound(class_3218 world, class_2338 pos, class_2680 brokenState) {
        class_2498 sg = brokenState.method_26231();
        world.method_43128(
                null,
                pos.method_10263() + 0.5,
                pos.method_10264() + 0.5,
                pos.method_10260() + 0.5,
                sg.method_10595(),
                class_3419.field_15245,
                sg.method_10597(),
                sg.method_10599());
    }
}
