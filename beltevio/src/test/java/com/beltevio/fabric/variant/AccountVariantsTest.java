/*
 * Tests how per-player variant files decide the look of squiddy items. equip writes a player's
 * file under the config directory, named by the player's offline UUID, with one kind:variant line
 * each, before the server starts or the player joins. The tests cover the reskin at join of
 * inventory, ender chest, cursor and crafting screen; which lines AccountVariantService accepts;
 * the resolver's order of viewer key, then stack tag, then fallback; and the client stack that
 * Polymer builds for each viewer inside a packet context. tagged gives a stack its own variant
 * through custom data.
 */
package com.beltevio.fabric.variant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.enginecore.SquiddyArmorSlot;
import com.beltevio.fabric.ModTestHost;
import com.beltevio.fabric.SquiddyVariantNbt;

import eu.pb4.polymer.core.api.item.PolymerItemUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1714;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3222;
import net.minecraft.class_3914;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

import xyz.nucleoid.packettweaker.PacketContext;

class AccountVariantsTest {

    /**
     * Must run before the player joins, or before startServer as in the reskin test, so the file
     * is there when it is read.
     */
    static void equip(String name, String... lines) throws IOException {
        Path dir = Files.createDirectories(ModTestHost.CONFIG_DIR.resolve("squidserversitems"));
        Files.write(dir.resolve(ModTestHost.offlineUuid(name) + ".txt"), List.of(lines));
    }

    static class_1799 stack(String ns, String path, int count) {
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655(ns, path)), count);
    }

    /**
     * Stores the variant under SquiddyVariantNbt.KEY in a new compound set as the stack's custom
     * data, which the resolvers fall back to when the viewer has no key.
     */
    static class_1799 tagged(String ns, String path, String variant) {
        class_1799 s = stack(ns, path, 1);
        class_2487 tag = new class_2487();
        tag.method_10582(SquiddyVariantNbt.KEY, variant);
        s.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return s;
    }

    static String id(class_1799 s) {
        return String.valueOf(class_7923.field_41178.method_10221(s.method_7909()));
    }

    // Job 7: inventory, ender chest, cursor and the open crafting screen (grid and result) follow the file, and a
    // squiddy helmet is worn with its variant's equipment asset; the rejected axe line changes nothing.
    @Test
    void joinReskinsToEquippedVariantsOrBackToVanilla() throws IOException {
        // Five lines are written; the axe line with "golden" is among those rejected, so the
        // cursor axe must stay vanilla.
        equip("Avery", "squiddy_sword:royal", "squiddy_crafting_table:paper", "squiddy_furnace:royal", "squiddy_axe:golden",
                "squiddy_helmet:ice");
        class_3176 server = ModTestHost.startServer();
        // ModTestHost.player creates the player without joining, so items can be placed before
        // server.join runs the join-time reskin.
        class_3222 avery = ModTestHost.player(server, "Avery");
        avery.method_31548().method_5447(0, stack("minecraft", "iron_sword", 1));
        avery.method_31548().method_5447(1, new class_1799(class_1802.field_8465, 5));
        avery.method_31548().method_5447(2, stack("squidserversitems", "squiddy_iron_helmet", 1));
        avery.method_7274().method_5447(0, new class_1799(class_1802.field_8732, 3));
        avery.method_17355(new class_747((id, inv, p) -> new class_1714(id, inv, class_3914.field_17304), class_2561.method_43470("c")));
        avery.field_7512.method_34254(stack("minecraft", "iron_axe", 1));
        // Slot 1 is a grid slot and slot 0 the result slot of the open crafting handler, and both
        // are reskinned on join.
        avery.field_7512.method_7611(1).method_53512(new class_1799(class_1802.field_8465, 2));
        avery.field_7512.method_7611(0).method_53512(stack("minecraft", "iron_sword", 1));
        class_3222 bert = ModTestHost.player(server, "Bert");
        bert.method_31548().method_5447(0, tagged("squidserversitems", "squiddy_iron_sword", "royal"));
        bert.method_31548().method_5447(1, stack("squidserversitems", "squiddy_crafting_table_royal", 4));
        bert.method_7274().method_5447(0, stack("squidserversitems", "squiddy_furnace_paper", 2));
        // The join runs the reskin, so everything set up above is the state that the join sees.
        server.join(avery);
        server.join(bert);

        class_1799 sword = avery.method_31548().method_5438(0);
        assertEquals("squidserversitems:squiddy_iron_sword", id(sword));
        assertEquals("squidserversitems:squiddy_crafting_table_paper", id(avery.method_31548().method_5438(1)));
        // The count of 5 carries over to the swapped table.
        assertEquals(5, avery.method_31548().method_5438(1).method_7947());
        // The helmet's equippable component must name the squiddy_iron_ice equipment asset, which
        // joins the helmet's material with the ice variant.
        assertEquals("Equippable[field_6169, ResourceKey[minecraft:equipment_asset / squidserversitems:squiddy_iron_ice]]",
                String.valueOf(avery.method_31548().method_5438(2).method_58694(class_9334.field_54196)));
        assertEquals("squidserversitems:squiddy_furnace_royal", id(avery.method_7274().method_5438(0)));
        assertEquals("squidserversitems:squiddy_crafting_table_paper", id(avery.field_7512.method_7611(1).method_7677()));
        assertEquals("royal", SquiddyVariantNbt.squiddySwordVisualKey(avery.field_7512.method_7611(0).method_7677()));
        assertEquals("minecraft:iron_axe", id(avery.field_7512.method_34255()));
        // This player has no file, so every squiddy item, including a sword tagged royal, goes
        // back to vanilla.
        assertEquals("minecraft:iron_sword", id(bert.method_31548().method_5438(0)));
        assertEquals("minecraft:crafting_table", id(bert.method_31548().method_5438(1)));
        assertEquals("minecraft:furnace", id(bert.method_7274().method_5438(0)));
    }

    @Test
    void fileReadsToolAndArmorLinesClearWordsAndSkipsRejectedLines() throws IOException {
        // Checks that " Squiddy_Boots : PAPER " is read as boots:paper, that later "none" and
        // "vanilla" lines clear earlier ones, and that the gold chestplate, golden axe and
        // colon-less lines are skipped.
        equip("Fern", "squiddy_helmet:ice", " Squiddy_Boots : PAPER ", "squiddy_leggings:paper", "squiddy_leggings:none",
                "squiddy_chestplate:gold", "squiddy_pickaxe:paper", "squiddy_pickaxe:vanilla", "squiddy_axe:golden",
                "squiddy_furnace:royal", "no colon here");
        class_3176 server = ModTestHost.startServer();
        UUID fern = ModTestHost.join(server, "Fern").method_5667();
        UUID nofile = ModTestHost.join(server, "Fenn").method_5667();
        AccountVariantService s = AccountVariantService.INSTANCE;

        assertEquals("ice", s.squiddyArmorVariantKey(fern, "Fern", SquiddyArmorSlot.HELMET));
        assertEquals("paper", s.squiddyArmorVariantKey(fern, "Fern", SquiddyArmorSlot.BOOTS));
        // The "none" line after "paper" leaves the leggings empty.
        assertEquals("", s.squiddyArmorVariantKey(fern, "Fern", SquiddyArmorSlot.LEGGINGS));
        assertEquals("", s.squiddyArmorVariantKey(fern, "Fern", SquiddyArmorSlot.CHESTPLATE));
        // The "vanilla" line after "paper" clears the pickaxe the same way.
        assertEquals("", s.squiddyPickaxeVariantKey(fern, "Fern"));
        assertEquals("", s.squiddyAxeVariantKey(fern, "Fern"));
        assertEquals("royal", s.squiddyFurnaceVariantKey(fern, "Fern"));
        assertEquals("", s.squiddySwordVariantKey(fern, "Fern"));
        // The joined string can only be empty if each of the three keys is empty for a player with
        // no file.
        assertEquals("", s.variantKey(nofile, "Fenn") + s.squiddySwordVariantKey(nofile, "Fenn")
                + s.squiddyArmorVariantKey(nofile, "Fenn", SquiddyArmorSlot.HELMET));
    }

    @Test
    void resolverTakesViewerKeyThenStackKeyAlwaysValid() throws IOException {
        equip("Rhea", "squiddy_sword:royal", "squiddy_helmet:ice");
        class_3176 server = ModTestHost.startServer();
        class_3222 rhea = ModTestHost.join(server, "Rhea");
        class_3222 rolf = ModTestHost.join(server, "Rolf");
        class_1799 paperSword = tagged("squidserversitems", "squiddy_iron_sword", "paper");

        // The viewer's own key wins over the paper tag; a viewer with no key, or a null viewer,
        // gets the tag, and an invalid "gold" tag falls back to "squid".
        assertEquals("royal", SquiddyVariantKeyResolver.resolveSwordVariantKey(paperSword, rhea));
        assertEquals("paper", SquiddyVariantKeyResolver.resolveSwordVariantKey(paperSword, rolf));
        assertEquals("paper", SquiddyVariantKeyResolver.resolveSwordVariantKey(paperSword, null));
        assertEquals("squid", SquiddyVariantKeyResolver.resolveSwordVariantKey(
                tagged("squidserversitems", "squiddy_iron_sword", "gold"), rolf));
        class_1799 helmet = stack("squidserversitems", "squiddy_iron_helmet", 1);
        // An untagged helmet gives the viewer's "ice" when the viewer has one, and otherwise falls
        // back to "paper".
        assertEquals("ice", SquiddyVariantKeyResolver.resolveArmorVariantKey(helmet, rhea));
        assertEquals("paper", SquiddyVariantKeyResolver.resolveArmorVariantKey(helmet, rolf));
    }

    // Job 9: the same server stack, written for two players within the packet context alone (no PacketByteBuf write
    // bound, as on 1.21), carries each viewer's model and name; the stack's own tag stands for a player with no file.
    @Test
    void clientStackShowsEachViewersOwnVariant() throws IOException {
        equip("Tomas", "squiddy_sword:paper", "squiddy_helmet:paper");
        class_3176 server = ModTestHost.startServer();
        class_3222 tomas = ModTestHost.join(server, "Tomas");
        class_3222 vito = ModTestHost.join(server, "Vito");
        class_1799 sword = tagged("squidserversitems", "squiddy_iron_sword", "royal");
        class_1799 helmet = tagged("squidserversitems", "squiddy_iron_helmet", "ice");

        // A viewer's own paper key wins over the stack's royal tag, while a viewer with no file
        // sees the royal tag; the helmet follows the same rule.
        assertEquals("squidserversitems:item/squiddy_iron_sword_paper", sentFor(tomas, sword, "variant.paper"));
        assertEquals("squidserversitems:item/squiddy_iron_sword_royal", sentFor(vito, sword, "variant.royal"));
        assertTrue(sentFor(tomas, helmet, "Paper Iron").endsWith("_paper"));
        assertTrue(sentFor(vito, helmet, "Ice Iron").endsWith("_ice"));
    }

    /** The model of the client stack, checking that the name built in the same write holds the expected words. */
    private static String sentFor(class_3222 viewer, class_1799 stack, String nameHolds) {
        // Inside runWithContext, PacketContext.get() returns the viewer's context, so the model
        // and the name below both resolve for that same viewer.
        return PacketContext.runWithContext(viewer, () -> {
            class_1799 out = PolymerItemUtils.getPolymerItemStack(stack, PacketContext.get());
            // The name is built from the server stack within the same context, and it must contain
            // the expected words, such as "variant.paper".
            String name = stack.method_7909().method_7864(stack).getString();
            assertTrue(name.contains(nameHolds), name);
            // The model component of the client stack, as id text such as
            // squidserversitems:item/squiddy_iron_sword_paper.
            return String.valueOf(out.<class_2960>method_58694(class_9334.field_54199));
        });
    }
}
