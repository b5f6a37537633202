/*
 * Tests the paint tablet on paintable planks: the six item frames a plank hangs around itself, and
 * drawing into the north face's map as a player holding ink or dye sweeps their look across one or
 * two planks. It also tests the premium message for coloured dye, breaking through the interaction
 * hitbox or a frame, and the cleanup of orphaned frames on chunk load. Helpers place planks, find
 * frames by their support block, stand a player on the z = 0 plane, and ray-cast from the eyes.
 * They read the north face's map colours as 128 by 128 bytes stored in rows.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.InteractionElement;

import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7439;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class PaintTabletTest {
    private static final class_1268 MAIN = class_1268.field_5808;

    private static class_2338 placePlank(class_3218 world, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        world.method_8652(pos, class_7923.field_41175.method_63535(
                class_2960.method_60655("squidserversitems", "paintable_oak_plank")).method_9564(), 3);
        return pos;
    }

    /** The frames hanging on the plank's six faces. */
    private static List<class_1533> frames(class_3218 world, class_2338 plank) {
        // The box, from one below to two above on each axis, covers the plank and its six
        // neighbours; the filter keeps a frame only when the block behind its true facing is this
        // plank.
        return world.method_8390(class_1533.class, new class_238(plank.method_10263() - 1, plank.method_10264() - 1,
                plank.method_10260() - 1, plank.method_10263() + 2, plank.method_10264() + 2, plank.method_10260() + 2),
                f -> f.method_24515().method_10093(PaintTabletBlockEntity.trueFacing(f).method_10153()).equals(plank));
    }

    private static class_3222 holding(class_3176 server, String name, String itemId) {
        class_3222 player = ModTestHost.join(server, name);
        player.method_31548().method_5447(player.method_31548().field_7545,
                new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", itemId))));
        return player;
    }

    /** Stands the player two blocks north of the z = 0 plane, eyes at y 64.5, looking south. */
    private static void lookSouthFrom(class_3222 player, double x) {
        // Feet at 64.5 - 1.62 put the eyes, 1.62 above the feet, at y 64.5, half way up a plank at
        // y 64; only the position is set, and the rotation is left as it is.
        player.method_5814(x, 64.5 - 1.62, -2.0);
    }

    private static class_1269 useLookedAtBlock(class_3222 player, class_3218 world) {
        // Casts a ray from the eyes 5 blocks along the look vector, then uses the hit through the
        // interaction manager with the main-hand stack.
        class_3965 hit = world.method_17742(new class_3959(player.method_5836(1.0f),
                player.method_5836(1.0f).method_1019(player.method_5828(1.0f).method_1021(5.0)),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        return player.field_13974.method_14262(player, world, player.method_5998(MAIN), MAIN, hit);
    }

    private static byte[] northMap(class_3218 world, class_2338 plank) {
        int id = ((PaintTabletBlockEntity) world.method_8321(plank)).getMapId(class_2350.field_11043);
        // The colour array of that map state, indexed as row * 128 + column.
        return world.mapStates().get(id).field_122;
    }

    private static InteractionElement.InteractionHandler hitbox(class_3218 world, class_2338 plank) {
        // Element 0 of the holder is the interaction element whose handler the tests call in place
        // of a client click on the hitbox.
        return ((InteractionElement) ChunkAttachment.get(world, plank).getElements().get(0)).getInteractionHandler();
    }

    @Test
    void inkStrokeFollowsTheLookAcrossTheFaceOntoTheNeighbour() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 a = placePlank(world, 0, 64, 0);
        class_2338 b = placePlank(world, 1, 64, 0);
        ModTestHost.tick(server, 1);
        List<class_1533> framesA = frames(world, a);
        assertEquals(6, framesA.size());
        for (class_1533 frame : framesA) {
            // Each frame must be invisible and hold the expected map item.
            assertTrue(frame.method_5767() && frame.method_6940().method_7909() == class_1802.field_8204);
        }

        class_3222 painter = holding(server, "InkPainter", "ink_sac");
        lookSouthFrom(painter, 0.2);
        // The first use starts the stroke and returns the consume result rather than success.
        assertEquals(class_1269.field_21466, useLookedAtBlock(painter, world));
        painter.method_6019(MAIN);
        // Sweeps east from x 0.2 to 1.3; while use is held the client repeats the use every 4 ticks.
        for (int i = 0; i < 12; i++) {
            lookSouthFrom(painter, 0.2 + i * 0.1);
            ModTestHost.tick(server, 1);
            if (i % 4 == 3) {
                useLookedAtBlock(painter, world);
            }
        }
        painter.method_6021();

        // North faces count x from the east: x 0.2..1 is pixels 102..0 on a, x 1..1.3 is 127..89 on b.
        byte[] mapA = northMap(world, a);
        byte[] mapB = northMap(world, b);
        for (int x = 0; x <= 102; x++) {
            // Every pixel of row 64 that the stroke crossed holds the colour value 119.
            assertEquals(119, mapA[64 * 128 + x], "a " + x);
        }
        for (int x = 89; x < 128; x++) {
            assertEquals(119, mapB[64 * 128 + x], "b " + x);
        }
        // Pixel 110 on a lies west of the start, pixel 80 on b lies east of the end, and row 10 is
        // far above the stroke, so all three stay 0.
        assertEquals(0, mapA[64 * 128 + 110]);
        assertEquals(0, mapB[64 * 128 + 80]);
        assertEquals(0, mapA[10 * 128 + 50]);
    }

    @Test
    void theTabletsUseWithADyeIsTheHookTheHostCallsOnTheBlock() throws ReflectiveOperationException {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 plank = placePlank(world, 0, 64, 0);
        ModTestHost.tick(server, 1);
        class_3222 painter = holding(server, "HookPainter", "black_dye");
        lookSouthFrom(painter, 0.5);
        class_3965 hit = world.method_17742(new class_3959(painter.method_5836(1.0f), new class_243(0.5, 64.5, 0.5),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, painter));
        // The host's use with an item in hand (class_3225) calls this on the block once Fabric's callback passes.
        Method use = class_4970.class.getDeclaredMethod("method_55765", class_1799.class, class_2680.class,
                class_1937.class, class_2338.class, class_1657.class, class_1268.class, class_3965.class);
        use.setAccessible(true);
        assertEquals(class_1269.field_5812, use.invoke(world.method_8320(plank).method_26204(),
                painter.method_5998(MAIN), world.method_8320(plank), world, plank, painter, MAIN, hit));
        for (int i = 0; i < 4; i++) {
            lookSouthFrom(painter, 0.5 + i * 0.1);
            ModTestHost.tick(server, 1);
        }
        // After four ticks sweeping from x 0.5, pixel (1 - 0.5) * 128 = 64 of row 64 holds the
        // value 119.
        assertEquals(119, northMap(world, plank)[64 * 128 + 64]);
    }

    @Test
    void colouredDyeDrawsNothingAndSaysPremiumOncePerCooldown() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 plank = placePlank(world, 0, 64, 0);
        ModTestHost.tick(server, 1);
        class_3222 painter = holding(server, "RedPainter", "red_dye");
        lookSouthFrom(painter, 0.5);

        // Calls the hitbox's interaction handler as a client click on it would.
        hitbox(world, plank).interact(painter, MAIN);
        painter.method_6019(MAIN);
        // Four interactions in all, at the start and at i = 3, 7 and 11, over a sweep of 0.33
        // blocks, yet only one message is expected below.
        for (int i = 0; i < 12; i++) {
            lookSouthFrom(painter, 0.5 + i * 0.03);
            ModTestHost.tick(server, 1);
            if (i % 4 == 3) {
                hitbox(world, plank).interact(painter, MAIN);
            }
        }

        byte[] map = northMap(world, plank);
        // Red dye paints no pixel anywhere on the face.
        for (byte colour : map) {
            assertEquals(0, colour);
        }
        String premium = FabricSquiddyPromoMessages.premiumColoringRequiresPremium().getString();
        // Counts chat packets sent to the painter whose text equals the premium message.
        assertEquals(1, painter.field_13987.sentPackets.stream()
                .filter(p -> p instanceof class_7439 m && m.content().getString().equals(premium)).count());
    }

    @Test
    void attackingTheHitboxOrAFrameBreaksTheTabletAndItsFrames() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 a = placePlank(world, 0, 64, 0);
        // Plank b at x 5 keeps its lookup box (x 4 to 7) clear of a's frames.
        class_2338 b = placePlank(world, 5, 64, 0);
        ModTestHost.tick(server, 1);
        class_3222 player = ModTestHost.join(server, "TabletBreaker");

        // Attacking the hitbox removes the plank, all six of its frames and the holder's
        // attachment.
        hitbox(world, a).attack(player);
        assertTrue(world.method_8320(a).method_26215());
        assertEquals(0, frames(world, a).size());
        assertNull(ChunkAttachment.get(world, a));

        class_1533 frameOfB = frames(world, b).get(0);
        assertEquals(class_1269.field_21466,
                AttackEntityCallback.EVENT.invoker().interact(player, world, MAIN, frameOfB, null));
        assertTrue(world.method_8320(b).method_26215());
        assertEquals(0, frames(world, b).size());
    }

    @Test
    void frameWithoutItsPlankIsRemovedWhenTheChunkLoads() {
        class_3176 server = ModTestHost.startServer();
        class_3218 world = server.method_30002();
        class_2338 plank = placePlank(world, 80, 64, 80);
        ModTestHost.tick(server, 1);
        // The plank at (80, 64, 80) lies in chunk (5, 5), so this unloads it together with its
        // frames.
        world.unloadChunk(5, 5);
        // As a save may hold them: a paint frame whose plank is gone, and one whose support lies in
        // the next chunk, which is not loaded.
        class_1533 orphan = new class_1533(class_1299.field_6043, world, new class_2338(84, 64, 80), class_2350.field_11034);
        // Tagged ssp_paint_frame, so the load check treats it as a paint frame.
        orphan.method_5780("ssp_paint_frame");
        world.method_8649(orphan);
        // At x 96, which is chunk column 6, outside the chunk reloaded below.
        class_1533 overBorder = new class_1533(class_1299.field_6043, world, new class_2338(96, 64, 80), class_2350.field_11039);
        overBorder.method_5780("ssp_paint_frame");
        world.method_8649(overBorder);

        world.loadChunk(5, 5);
        // Only the orphan is removed; the frame over the border is kept, and the plank's own six
        // frames survive.
        assertTrue(orphan.method_31481());
        assertFalse(overBorder.method_31481());
        assertEquals(6, frames(world, plank).size());
    }
}
