/*
 * Tests the three ways the mod gets its resource pack to clients: by setting the server's
 * advertised pack properties, by a mixin hook on the properties getter, or by pushing a pack
 * packet one tick after join when the properties are empty. packs filters a player's recorded
 * packets, and assertPlusPack checks the newer pack's URL, its SHA-1 and that it is required. The
 * stubs.gameVersion system property chooses which pack applies, and the hash helpers normalize a
 * 40-digit hex SHA-1 and turn it into bytes.
 */
package com.beltevio.fabric.resourcepack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.fabric.ModTestHost;

import java.util.HexFormat;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2720;
import net.minecraft.class_3176;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class FabricResourcePackTest {
    private static final String PLUS_URL = "https://mod-cdn.packhost.example/customitems-1.21.4-plus.zip";
    private static final String PLUS_SHA = "907ca09d199b79c6db017ed38eb46161b28d4efe";

    /**
     * Keeps only pack packets, in the order they were sent.
     */
    private static List<class_2720> packs(class_3222 player) {
        return player.field_13987.sentPackets.stream()
                .filter(p -> p instanceof class_2720).map(p -> (class_2720) p).toList();
    }

    private static void assertPlusPack(String url, String hash, boolean required) {
        assertEquals(PLUS_URL, url);
        assertEquals(PLUS_SHA, hash);
        assertTrue(required);
    }

    @Test
    void advertisedPackIsSentOnceByTheServer() {
        class_3176 server = ModTestHost.startServer();
        // startServer has already run the advertiser, so the properties must be present here.
        MinecraftServer.class_7460 props = server.method_43659().orElseThrow();
        assertPlusPack(props.comp_784(), props.comp_785(), props.isRequired());
        class_3222 a = ModTestHost.join(server, "RpAdvA");
        class_3222 b = ModTestHost.join(server, "RpAdvB");
        ModTestHost.tick(server, 3);
        for (class_3222 p : List.of(a, b)) {
            // Each player gets exactly one pack, carrying the advertised id and URL, so the mod's
            // own push must not add a second one.
            assertEquals(1, packs(p).size());
            assertEquals(props.id(), packs(p).get(0).id());
            assertEquals(props.comp_784(), packs(p).get(0).url());
        }
    }

    /** A server class with an unrelated Optional setting of its own, reached before the pack properties. */
    static final class NotedServer extends class_3176 {
        /**
         * An Optional field on the subclass, which the advertiser reaches before the pack
         * properties; it must still be empty afterwards.
         */
        Optional<String> note = Optional.empty();

        public void setNote(Optional<String> note) {
            this.note = note;
        }
    }

    @Test
    void advertiserSetsThePackPropertiesAndNothingElse() {
        ModTestHost.startMod();
        NotedServer server = new NotedServer();
        // The mod is started first, so starting this subclass runs the advertiser against it.
        server.start();
        assertEquals(Optional.empty(), server.note);
        MinecraftServer.class_7460 props = server.method_43659().orElseThrow();
        assertPlusPack(props.comp_784(), props.comp_785(), props.isRequired());
    }

    @Test
    void modPushesThePackOneTickAfterJoinWhenNotAdvertised() {
        class_3176 server = ModTestHost.startServer();
        // Undoes the advertiser's work, as if the server's properties could not be set.
        server.resourcePackProperties = Optional.empty();
        class_3222 stays = ModTestHost.join(server, "RpPushA");
        class_3222 leaves = ModTestHost.join(server, "RpPushB");
        // Nothing is sent at join time itself, because the push waits one tick.
        assertTrue(packs(stays).isEmpty());
        // This player leaves before that tick, so it must never receive a pack.
        server.disconnect(leaves);
        ModTestHost.tick(server, 1);
        assertEquals(1, packs(stays).size());
        class_2720 sent = packs(stays).get(0);
        assertPlusPack(sent.url(), sent.hash(), sent.required());
        // Three more ticks add no second packet, since the push happens once per join.
        ModTestHost.tick(server, 3);
        assertEquals(1, packs(stays).size());
        assertTrue(packs(leaves).isEmpty());
    }

    @Test
    void runtimeVersionChoosesThePack() {
        try {
            // "1.21.3" selects the older pack and "1.21.4" the newer one; the finally block clears
            // the property so later tests see the default.
            System.setProperty("stubs.gameVersion", "1.21.3");
            MinecraftServer.class_7460 old = ModTestHost.startServer().method_43659().orElseThrow();
            assertEquals("https://mod-cdn.packhost.example/customitems-1.20-to-1.21.3.zip", old.comp_784());
            assertEquals("cd51ace753579028fb8827019e9521478076ca43", old.comp_785());
            System.setProperty("stubs.gameVersion", "1.21.4");
            assertEquals(PLUS_URL, ModTestHost.startServer().method_43659().orElseThrow().comp_784());
        } finally {
            System.clearProperty("stubs.gameVersion");
        }
    }

    @Test
    void hashNormalFormAndBytes() {
        // Surrounding whitespace is trimmed and the text lowercased; the bad inputs are null, 39
        // digits, 41 digits and a non-hex "g", and each gives null from both helpers.
        assertEquals(PLUS_SHA, FabricResourcePackHash.normalizeHex40(" " + PLUS_SHA.toUpperCase() + "\n"));
        for (String bad : new String[] {null, PLUS_SHA.substring(1), PLUS_SHA + "0", "g" + PLUS_SHA.substring(1)}) {
            assertNull(FabricResourcePackHash.normalizeHex40(bad));
            assertNull(FabricResourcePackHash.sha1Hex40ToBytes(bad));
        }
        // HexFormat gives the reference 20 bytes, and upper-case and lower-case input must both
        // convert to those same bytes.
        byte[] expected = HexFormat.of().parseHex(PLUS_SHA);
        assertArrayEquals(expected, FabricResourcePackHash.sha1Hex40ToBytes(PLUS_SHA));
        assertArrayEquals(expected, FabricResourcePackHash.sha1Hex40ToBytes(PLUS_SHA.toUpperCase()));
    }

    @Test
    void mixinHookReplacesThePropertiesWithTheModsPack() {
        class_3176 server = new class_3176();
        // A fresh cancellable callback named after the getter, so the hook can cancel it and set
        // its return value.
        CallbackInfoReturnable<Optional<?>> cir = new CallbackInfoReturnable<>("method_43659", true);
        ResourcePackMixinHooks.onGetResourcePackPropertiesHead(server, cir);
        // The hook cancels the call and supplies the mod's pack, with the id from
        // FabricResourcePackResolver.packId(), so the original getter is never reached.
        assertTrue(cir.isCancelled());
        MinecraftServer.class_7460 props = (MinecraftServer.class_7460) cir.getReturnValue().orElseThrow();
        assertPlusPack(props.comp_784(), props.comp_785(), props.isRequired());
        assertEquals(FabricResourcePackResolver.packId(), props.id());
    }
}
