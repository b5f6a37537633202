/*
 * Checks the replacement of a living entity's landing particle burst. On a virtual furnace, the
 * helper sends item-display particles to players in range and reports that it handled the landing.
 * On any other block it spawns nothing and reports false, so the host's own burst goes ahead.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class FallLandParticlesTest {
    /** What LivingEntityFallSquiddyMixin calls in place of vanilla's landing burst of block particles. */
    private static boolean land(class_3218 world, class_2338 pos, class_2680 landed) {
        // Passes the spawn point at the top centre of the landed block (x + 0.5, y + 1, z + 0.5),
        // with count 12, zero spread and speed 0.15.
        return FabricSquiddyFallLandParticles.tryReplaceLivingFallBurst(world, new class_2388(class_2398.field_11217, landed),
                pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5, 12, 0, 0, 0, 0.15, landed);
    }

    @Test
    void landingOnAVirtualFurnaceSendsItsDisplayItemParticlesToPlayersInRange() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 furnace = MiningFeedbackTest.place(world, "squiddy_furnace_royal", 0, 1800);
        // Sets the boolean state property on the furnace, so the display item expected below is
        // the variant ending in _on.
        world.method_8652(furnace, world.method_8320(furnace).method_11657(class_2741.field_12548, true), 3);
        class_3222 jumper = ModTestHost.join(server, "Jumper18");
        jumper.method_5814(0.5, 65, 1800.5);
        // Far18 stands about 60 blocks away at z 1860, out of range, so exactly one packet, to the
        // jumper, is expected.
        ModTestHost.join(server, "Far18").method_5814(0.5, 65, 1860);

        int before = world.spawnedParticles().size();
        assertTrue(land(world, furnace, world.method_8320(furnace)));
        List<class_3218.SpawnedParticle> sent = world.spawnedParticles().subList(before, world.spawnedParticles().size());
        assertEquals(1, sent.size());
        assertEquals(jumper, sent.get(0).viewer());
        assertEquals(12, sent.get(0).count());
        // The sent effect is an item particle (read as class_2392), not the block-state particle
        // passed in.
        assertEquals(class_2398.field_11218, ((class_2392) sent.get(0).effect()).method_10295());
        assertEquals("squidserversitems:furnace_display_royal_on", MiningFeedbackTest.itemId(sent.get(0)));
    }

    @Test
    void otherBlocksKeepVanillasBurst() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        ModTestHost.join(server, "Lander18").method_5814(0.5, 65, 1802.5);
        // False tells the caller to keep the host's burst, and the helper spawns nothing.
        assertFalse(land(world, new class_2338(0, 64, 1802), class_2246.field_10161.method_9564()));
        assertEquals(0, world.spawnedParticles().size());
    }
}
