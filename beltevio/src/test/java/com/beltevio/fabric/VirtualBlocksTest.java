/*
 * Tests the mod's blocks that the world stores as the mod's own block, while clients are shown
 * another block state plus an item display held by Polymer in a chunk attachment at the position.
 * place lays a plank floor and uses the block item on its top face from a chosen yaw, so facing
 * can be checked; display reads the first element of the holder at a position. The tests cover the
 * display item and yaw per variant, furnace lit state and facing, a light block placed beside a
 * lit furnace, screens opened by use, cleanup on break, and the engine's FabricPlayer giving items
 * and opening screens.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.enginecore.BlockRegistry;
import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.compat.SquiddyVariantNbtImpl1205;

import eu.pb4.polymer.core.api.block.PolymerBlock;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.ItemDisplayElement;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1714;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2609;
import net.minecraft.class_2649;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3858;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class VirtualBlocksTest {
    private static final class_1268 MAIN = class_1268.field_5808;

    /** Places the mod's block item on top of a plank at (x, 63, 0) as a player turned to the yaw; returns the new block's position. */
    private static class_2338 place(class_3222 player, String id, int x, float yaw) {
        class_3218 world = (class_3218) player.method_51469();
        class_2338 floor = new class_2338(x, 63, 0);
        world.method_8652(floor, class_2246.field_10161.method_9564(), 3);
        // The yaw set here decides which way the placed block faces, as the expected display yaws
        // in the tests show.
        player.method_36456(yaw);
        class_1799 stack = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("squidserversitems", id)));
        // Placement must report success; the new block then sits one above the floor.
        assertEquals(class_1269.field_5812, use(player, floor, stack));
        return floor.method_10084();
    }

    /**
     * Clicks the top face of the block with the main hand, aiming at its top centre (x + 0.5, y +
     * 1, z + 0.5).
     */
    private static class_1269 use(class_3222 player, class_2338 pos, class_1799 stack) {
        return player.field_13974.method_14262(player, player.method_51469(), stack, MAIN,
                new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5),
                        class_2350.field_11036, pos, false));
    }

    /** The base item display of the holder Polymer keeps at the position. */
    private static ItemDisplayElement display(class_3218 world, class_2338 pos) {
        // Assumes a holder exists at the position; tests that expect no holder call
        // ChunkAttachment.get directly and check for null instead.
        ElementHolder holder = ChunkAttachment.get(world, pos);
        return (ItemDisplayElement) holder.getElements().get(0);
    }

    private static String itemId(ItemDisplayElement display) {
        return class_7923.field_41178.method_10221(display.getItem().method_7909()).toString();
    }

    @Test
    void craftingTableShowsItsVariantOverABarrierAndOpensACraftingScreen() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_3222 player = ModTestHost.join(server, "TableUser");
        // Facing west, the player puts the squid table facing east; other variants always face north.
        class_2338 squid = place(player, "squiddy_crafting_table_squid", 0, 90);
        class_2338 royal = place(player, "squiddy_crafting_table_royal", 2, 90);

        class_2680 state = world.method_8320(squid);
        // The client-side state of the squid table is the barrier its display sits over, while the
        // server keeps the mod's block.
        assertEquals(class_2246.field_10499, ((PolymerBlock) state.method_26204()).getPolymerBlockState(state, null).method_26204());
        assertEquals("squidserversitems:crafting_table_display_squid", itemId(display(world, squid)));
        // Both tables were placed from yaw 90, yet the squid table's display shows 270 for facing
        // east and the royal one keeps 180, the north value.
        assertEquals(270f, display(world, squid).getYaw());
        assertEquals("squidserversitems:crafting_table_display_royal", itemId(display(world, royal)));
        assertEquals(180f, display(world, royal).getYaw());

        // Records the packet count so the first packet sent after the use can be picked out by its
        // index.
        int sent = player.field_13987.sentPackets.size();
        // Using the table with an empty hand must open a crafting handler, and the first packet
        // sent after it must be the handler's contents.
        assertEquals(class_1269.field_21466, use(player, royal, class_1799.field_8037));
        assertInstanceOf(class_1714.class, player.field_7512);
        assertInstanceOf(class_2649.class, player.field_13987.sentPackets.get(sent));

        // Broken, the table takes its display with it.
        player.field_13974.method_14266(squid);
        // Breaking the block through the interaction manager removes the holder, so get returns
        // null.
        assertNull(ChunkAttachment.get(world, squid));
    }

    @Test
    void furnaceDisplayFollowsLitStateAndFacingWithALightBesideItWhileLit() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_3222 player = ModTestHost.join(server, "FurnaceUser");
        // Facing north and east, the player puts furnaces facing south and west.
        class_2338 squid = place(player, "squiddy_furnace_squid", 0, 180);
        class_2338 paper = place(player, "squiddy_furnace_paper", 4, 270);
        assertEquals("squidserversitems:furnace_display_squid", itemId(display(world, squid)));
        assertEquals(0f, display(world, squid).getYaw());
        assertEquals(90f, display(world, paper).getYaw());

        // With the space above taken, the light goes to the first free side (east).
        world.method_8652(paper.method_10084(), class_2246.field_10161.method_9564(), 3);
        SquiddyFurnaceBlockEntity squidFurnace = (SquiddyFurnaceBlockEntity) world.method_8321(squid);
        // A burn time of 3 followed by one tick turns both furnaces lit, which swaps each display
        // to its _on item.
        squidFurnace.setBurnTimeForTest(3);
        ((class_2609) world.method_8321(paper)).setBurnTimeForTest(3);
        ModTestHost.tick(server, 1);
        assertTrue(world.method_8320(squid).method_11654(class_2741.field_12548));
        assertEquals("squidserversitems:furnace_display_squid_on", itemId(display(world, squid)));
        assertEquals("squidserversitems:furnace_display_paper_on", itemId(display(world, paper)));
        // The squid furnace has a free space above it, so its light goes there; the paper
        // furnace's light goes east.
        assertTrue(world.method_8320(squid.method_10084()).method_27852(class_2246.field_31037));
        assertTrue(world.method_8320(paper.method_10078()).method_27852(class_2246.field_31037));

        // Turned to face east, the display turns with it.
        world.method_8652(squid, world.method_8320(squid).method_11657(class_2741.field_12481, class_2350.field_11034), 3);
        // By now more than the 3 burn ticks have passed, so the display is the unlit item at yaw
        // 270 and both light positions are empty again.
        ModTestHost.tick(server, 3);
        assertEquals("squidserversitems:furnace_display_squid", itemId(display(world, squid)));
        assertEquals(270f, display(world, squid).getYaw());
        assertTrue(world.method_8320(squid.method_10084()).method_26215());
        assertTrue(world.method_8320(paper.method_10078()).method_26215());

        // Its screen shows the block entity's own slots.
        squidFurnace.method_5447(1, new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", "oak_planks"))));
        assertEquals(class_1269.field_21466, use(player, squid, class_1799.field_8037));
        assertInstanceOf(class_3858.class, player.field_7512);
        class_2649 contents = (class_2649) player.field_13987.sentPackets.get(player.field_13987.sentPackets.size() - 1);
        assertEquals(squidFurnace.method_5438(1).method_7909(), contents.contents().get(1).method_7909());
    }

    @Test
    void clearingTheFurnaceLitFlagLeavesNoCustomData() {
        class_1799 fresh = new class_1799(class_1802.field_8732);
        class_1799 unlit = new class_1799(class_1802.field_8732);
        // Clearing the lit flag on a stack that never had it must add no custom data at all.
        SquiddyVariantNbtImpl1205.setFurnaceDisplayLit(fresh, false);
        SquiddyVariantNbt.setFurnaceDisplayLit(unlit, true);
        // Setting the flag and then clearing it must remove the custom data component entirely,
        // not leave an empty tag behind.
        SquiddyVariantNbt.setFurnaceDisplayLit(unlit, false);
        assertNull(fresh.method_58694(class_9334.field_49628));
        assertNull(unlit.method_58694(class_9334.field_49628));
    }

    @Test
    void fabricPlayerGivesTheRegisteredStackAndOpensTheEngineScreens() {
        class_3176 server = ModTestHost.startServer();
        class_3222 player = ModTestHost.join(server, "EnginePlayer");
        // Wraps the server player in the engine's FabricPlayer, so that BlockRegistry entries can
        // act on it.
        FabricPlayer engine = new FabricPlayer(player);

        // The first given item lands in inventory slot 0, and the next one in slot 1.
        engine.giveItem(BlockRegistry.SQUIDDY_CRAFTING_TABLE_PAPER);
        assertEquals(class_7923.field_41178.method_63535(class_2960.method_60655("squidserversitems", "squiddy_crafting_table_paper")),
                player.method_31548().method_5438(0).method_7909());
        // Other items carry the model number derived from their id.
        engine.giveItem(BlockRegistry.SQUIDDY_FURNACE_ROYAL);
        // The remainder of hashCode by 9000 lies in -8999..8999, so the value falls in 1000..9999;
        // a hash of -12345, for example, gives -3345, then 3345, then 4345. The default of -1
        // makes a stack with no model data fail.
        assertEquals(1000 + Math.abs(BlockRegistry.SQUIDDY_FURNACE_ROYAL.getId().hashCode() % 9000),
                CustomModelDataCompat.get(player.method_31548().method_5438(1), -1));

        // onBlockInteract opens the screen with no placed block involved; the crafting table call
        // that follows replaces the furnace handler with a crafting one.
        BlockRegistry.SQUIDDY_FURNACE_ROYAL.onBlockInteract(engine);
        assertInstanceOf(class_3858.class, player.field_7512);
        BlockRegistry.SQUIDDY_CRAFTING_TABLE_SQUID.onBlockInteract(engine);
        assertInstanceOf(class_1714.class, player.field_7512);
    }
}
