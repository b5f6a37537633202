/*
 * Checks when the server plays block place sounds, and the counter and allowance flag that gate
 * them. The first test places blocks through the player's block use and through Fabric's
 * entity-use callback on a paint frame, then compares the world's recorded played sounds. The
 * second test drives the static allowance directly through nested runs, a run that throws,
 * counting and reset. That static state persists across calls until it is reset.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.enginecore.BlockRegistry;

import java.util.List;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class FabricBlockSoundHelperTest {
    private static final class_1268 MAIN = class_1268.field_5808;

    @Test
    void placingAgainstAPlankSoundsOnlyWhatTheClientDidNotPredict() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        // A paintable plank from the engine's block registry, so placing against it and clicking
        // its frames go through the mod's paint-tablet code.
        class_2338 plank = new class_2338(0, 64, 1900);
        world.method_8652(plank, class_7923.field_41175.method_63535(
                FabricIdentifiers.engineRegistryId(BlockRegistry.PAINTABLE_PLANKS.get(0).getId())).method_9564(), 3);
        // The two ticks give the plank time to hang its frames, which the frame lookup below
        // expects to find.
        ModTestHost.tick(server, 2);
        class_3222 placer = ModTestHost.join(server, "Placer19");

        // Using a table item on the plank places it; the client predicted that sound, so the server plays none.
        class_1799 table = new class_1799(class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId(
                BlockRegistry.squiddyCraftingTableByVariant("paper").getId())), 4);
        placer.method_31548().method_5447(placer.method_31548().field_7545, table);
        // The hit is on the plank's top face at (0.5, 65, 1900.5), so the table goes into the cell
        // above the plank, as the next assertion checks.
        assertEquals(class_1269.field_5812, placer.field_13974.method_14262(placer, world, table, MAIN,
                new class_3965(new class_243(0.5, 65, 1900.5), class_2350.field_11036, plank, false)));
        assertTrue(world.method_8320(plank.method_10084()).method_26204() instanceof
                com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock);
        assertEquals(List.of(), world.playedSounds());

        // A block placed by clicking the plank's frame was not predicted: its place sound is played at the block.
        class_1533 frame = world.method_8390(class_1533.class, new class_238(plank.method_10095()),
                f -> PaintTabletBlockEntity.trueFacing(f) == class_2350.field_11043).get(0);
        // A stack of two: one item is placed by this click, and the second is used by the repeated
        // click below.
        placer.method_31548().method_5447(placer.method_31548().field_7545, new class_1799(class_1802.field_8465, 2));
        assertEquals(class_1269.field_5812, UseEntityCallback.EVENT.invoker().interact(placer, world, MAIN, frame, null));
        assertEquals(class_2246.field_9980, world.method_8320(plank.method_10095()).method_26204());
        // The sound plays at the centre of the placed cell, plank.north() = (0, 64, 1899) plus 0.5
        // on each axis, using the placed block's own place sound with volume and pitch 1.
        assertEquals(List.of(new class_1937.PlayedSound(null, 0.5, 64.5, 1899.5,
                class_2246.field_9980.method_9564().method_26231().method_10598(), class_3419.field_15245, 1.0F, 1.0F)),
                world.playedSounds());
        // Clicking again with the second table changes no cell (it is taken), so no sound.
        UseEntityCallback.EVENT.invoker().interact(placer, world, MAIN, frame, null);
        assertEquals(1, world.playedSounds().size());
    }

    @Test
    void placeSoundsAreCountedOnlyWhileAllowedAndTheAllowanceIsRestored() {
        // Reset first because the count is static and carries over from any earlier test in the
        // run.
        FabricBlockSoundHelper.resetServerPlaceSoundCount();
        // This note is not counted because it happens outside any allowing run, so the final count
        // of 2 comes only from the two notes inside.
        FabricBlockSoundHelper.noteServerPlaceSoundEmitted();
        FabricBlockSoundHelper.runAllowingServerPlaceSound(() -> {
            FabricBlockSoundHelper.runAllowingServerPlaceSound(FabricBlockSoundHelper::noteServerPlaceSoundEmitted);
            // The inner run has ended, yet the flag is still set, so leaving a nested run restores
            // the outer run's allowance rather than clearing it.
            assertTrue(FabricBlockSoundHelper.isAllowingServerPlaceSound());
            FabricBlockSoundHelper.noteServerPlaceSoundEmitted();
        });
        assertEquals(2, FabricBlockSoundHelper.getServerPlaceSoundCount());
        assertFalse(FabricBlockSoundHelper.isAllowingServerPlaceSound());
        // The exception escapes unchanged, and the next assertion shows that the allowance is
        // still restored to off.
        assertThrows(IllegalStateException.class, () -> FabricBlockSoundHelper.runAllowingServerPlaceSound(() -> {
            throw new IllegalStateException();
        }));
        assertFalse(FabricBlockSoundHelper.isAllowingServerPlaceSound());
        FabricBlockSoundHelper.resetServerPlaceSoundCount();
        assertEquals(0, FabricBlockSoundHelper.getServerPlaceSoundCount());
    }
}
