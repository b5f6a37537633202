/*
 * Tests the crack overlay and the particles shown while a player mines a virtual block. A manager
 * subclass exposes the mining position and progress that the controller reads each tick. Each test
 * sets those fields, ticks the server, and reads the crack stage from the second display element
 * of the holder at the position. Action packets are fed to the controller as the packet mixin
 * would pass them, so stop, start and other actions can change tracking between ticks.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.mixin.ServerPlayerInteractionManagerAccess;

import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2392;
import net.minecraft.class_2846;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class MiningFeedbackTest {
    /** The loader's part for the accessor mixin: this manager answers the accessor from its own mining fields. */
    static final class Manager extends class_3225 implements ServerPlayerInteractionManagerAccess {
        Manager(class_3222 player) {
            super(player);
            // Installs itself as the player's manager, so the server tick and the controller read
            // this instance.
            player.field_13974 = this;
        }

        @Override
        public class_2338 getMiningPos() {
            return miningPos;
        }

        @Override
        public int getBlockBreakingProgress() {
            return blockBreakingProgress;
        }
    }

    /** Places the mod's block (Polymer's stand-in attaches its holder) at (x, 64, z). */
    static class_2338 place(class_3218 world, String id, int x, int z) {
        class_2338 pos = new class_2338(x, 64, z);
        world.method_8652(pos, class_7923.field_41175.method_63535(class_2960.method_60655("squidserversitems", id)).method_9564(), 3);
        return pos;
    }

    /** The crack overlay (the second display) of the holder Polymer keeps at the position. */
    private static ItemDisplayElement overlay(class_3218 world, class_2338 pos) {
        return (ItemDisplayElement) ChunkAttachment.get(world, pos).getElements().get(1);
    }

    /** The crack stage the overlay shows, or -1 when it shows none. */
    private static int stage(class_3218 world, class_2338 pos) {
        class_1799 item = overlay(world, pos).getItem();
        // The stage is the item's custom model data minus 190900, read with -1 as the default; for
        // example, custom model data 190903 gives stage 3, while an empty item gives -1 without
        // reading it.
        return item.method_7960() ? -1 : CustomModelDataCompat.get(item, -1) - 190900;
    }

    /** What ServerPlayNetworkHandlerPlayerActionMixin hands on after vanilla handled the packet. */
    private static void action(class_3222 player, class_2846.class_2847 action, class_2338 pos) {
        FabricSquiddyMiningController.onPlayerActionPacket(player, new class_2846(action, pos, class_2350.field_11043));
    }

    private static void mine(class_3176 server, Manager manager, class_2338 pos, int progress) {
        manager.miningPos = pos;
        manager.blockBreakingProgress = progress;
        // One tick lets the controller read the new position and progress and update the overlay.
        server.tick();
    }

    @Test
    void miningAVirtualTableShowsCrackStagesWithHitParticlesAndBreakingBurstsToNearbyPlayers() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 table = place(world, "squiddy_crafting_table_royal", 0, 1700);
        class_3222 miner = ModTestHost.join(server, "Miner17");
        // Eyes at 64.62, looking south at the table's north face.
        miner.method_5814(0.5, 63, 1697.5);
        class_3222 near = ModTestHost.join(server, "Near17");
        near.method_5814(10, 64, 1710);
        ModTestHost.join(server, "Far17").method_5814(60, 64, 1700);
        Manager manager = new Manager(miner);

        action(miner, class_2846.class_2847.field_12968, table);
        mine(server, manager, table, 3);
        assertEquals(3, stage(world, table));
        class_3218.SpawnedParticle hit = world.spawnedParticles().get(world.spawnedParticles().size() - 1);
        assertEquals(miner, hit.viewer());
        assertEquals(1, hit.count());
        // The hit particle sits 0.1 in front of the north face at z 1700, on the miner's side.
        assertEquals(1699.9, hit.z(), 1e-9);
        assertEquals("squidserversitems:crafting_table_display_royal", itemId(hit));

        int before = world.spawnedParticles().size();
        // Breaking the table through the manager is what sends the breaking burst.
        assertTrue(manager.method_14266(table));
        List<class_3218.SpawnedParticle> burst = world.spawnedParticles().subList(before, world.spawnedParticles().size());
        // Near17, about 14 blocks away, receives the burst and Far17, 60 blocks away, does not;
        // the miner comes first in the list.
        assertEquals(List.of(miner, near), burst.stream().map(class_3218.SpawnedParticle::viewer).toList());
        // Each burst packet carries 70 particles of the same display item as the hit particle.
        assertTrue(burst.stream().allMatch(p -> p.count() == 70 && itemId(p).equals(itemId(hit))));
    }

    static String itemId(class_3218.SpawnedParticle particle) {
        // Reads the registry id of the item inside an item particle effect; the cast throws
        // ClassCastException if the effect is not an item particle.
        return class_7923.field_41178.method_10221(((class_2392) particle.effect()).method_10289().method_7909()).toString();
    }

    @Test
    void stageFollowsProgressUntilMiningStopsMovesOrIsAbortedByPacket() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 table = place(world, "squiddy_crafting_table_paper", 2, 1700);
        class_2338 furnace = place(world, "squiddy_furnace_squid", 4, 1700);
        // A plain block at x 6, used below to show that mining a non-virtual block clears the
        // crack on the previous block.
        world.method_8652(new class_2338(6, 64, 1700), class_2246.field_10161.method_9564(), 3);
        class_3222 miner = ModTestHost.join(server, "Stages17");
        Manager manager = new Manager(miner);

        // Vanilla's progress past 9 shows the last crack; a negative progress clears it.
        mine(server, manager, table, 12);
        // Progress 12 is past the last stage, so it is held at 9.
        assertEquals(9, stage(world, table));
        mine(server, manager, table, -1);
        assertEquals(-1, stage(world, table));

        // Moving to another virtual block moves the crack; a plain block clears it.
        mine(server, manager, table, 4);
        mine(server, manager, furnace, 2);
        assertEquals(-1, stage(world, table));
        assertEquals(2, stage(world, furnace));
        mine(server, manager, new class_2338(6, 64, 1700), 2);
        assertEquals(-1, stage(world, furnace));

        // Stop clears at once and tracking waits until vanilla's progress resets; start drops the wait.
        mine(server, manager, furnace, 5);
        // A stop packet clears the furnace's crack at once, without waiting for a tick.
        action(miner, class_2846.class_2847.field_12973, furnace);
        assertEquals(-1, stage(world, furnace));
        mine(server, manager, furnace, 6);
        // Progress 6 is ignored while the controller waits for vanilla's progress to reset.
        assertEquals(-1, stage(world, furnace));
        mine(server, manager, furnace, -1);
        // The -1 tick ends the wait, so progress 1 on the next tick is shown again.
        mine(server, manager, furnace, 1);
        assertEquals(1, stage(world, furnace));
        // Another action followed by a start drops any wait, so progress 7 is shown on the very
        // next tick.
        action(miner, class_2846.class_2847.field_12971, furnace);
        action(miner, class_2846.class_2847.field_12968, furnace);
        mine(server, manager, furnace, 7);
        assertEquals(7, stage(world, furnace));
    }
}
