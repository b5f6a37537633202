/*
 * Tests the server-side hooks that turn picked-up, crafted and smithed squiddy items into the
 * variant a player has equipped. Equipment comes from a per-player text file under the config
 * directory, named by the player's offline UUID, with one kind:variant line each; joinEquipped
 * writes this file before joining so it exists when the player arrives. pickUp replays the pickup
 * steps in order on a fresh item entity, and the tests call the preview, take and smithing hooks
 * directly with the arguments the mixins pass. One test clears the intro-seen store's in-memory
 * set and re-inits it, to check that the once-per-player hint holds across a file reload.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.fabric.compat.CustomModelDataCompat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1542;
import net.minecraft.class_1714;
import net.minecraft.class_1731;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2649;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3222;
import net.minecraft.class_3914;
import net.minecraft.class_4862;
import net.minecraft.class_7439;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class SquiddyCraftingHooksTest {

    /**
     * The file is written before the join; a player joined with ModTestHost.join and no file gets
     * vanilla results from every hook.
     */
    static class_3222 joinEquipped(class_3176 server, String name, String... lines) throws IOException {
        Path dir = Files.createDirectories(ModTestHost.CONFIG_DIR.resolve("squidserversitems"));
        Files.write(dir.resolve(ModTestHost.offlineUuid(name) + ".txt"), List.of(lines));
        return ModTestHost.join(server, name);
    }

    /**
     * Builds a stack of count items of the item registered under namespace and path, such as
     * squidserversitems and squiddy_iron_sword.
     */
    static class_1799 stack(String ns, String path, int count) {
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655(ns, path)), count);
    }

    /**
     * String.valueOf renders the item's registry id as namespace:path text, the form every
     * assertion in this class compares against.
     */
    static String id(class_1799 s) {
        return String.valueOf(class_7923.field_41178.method_10221(s.method_7909()));
    }

    /** What ItemEntityMixin does at the head of a player's pickup. */
    static class_1799 pickUp(class_3222 player, class_1799 lying) {
        // The entity is spawned at (0, 64, 0) in the player's world; only the stack it holds
        // matters for these checks.
        class_1542 entity = new class_1542(player.method_51469(), 0, 64, 0, lying);
        class_1799 cur = entity.method_6983();
        class_1799 normalized = SquiddyVariantSync.normalizeStackForPhysicalPickup(cur, player);
        // The stack is put back on the entity only when normalization returned a different object,
        // and the next steps read whatever stack the entity holds now.
        if (normalized != cur) {
            entity.method_6979(normalized);
        }
        // Tagging runs before the stackable normalize, so a stackable block stack can lose its tag
        // again while a sword keeps it.
        SquiddyVariantNbt.tagFromPickupIfNeeded(entity.method_6983(), player);
        PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(entity.method_6983());
        return entity.method_6983();
    }

    // Job 8: pickup, crafting preview and smithing give the equipped variant, or vanilla when none is equipped.
    @Test
    void pickupPreviewAndSmithingGiveEquippedVariant() throws IOException {
        class_3176 server = ModTestHost.startServer();
        class_3222 pia = joinEquipped(server, "Pia", "squiddy_sword:royal", "squiddy_crafting_table:paper", "squiddy_furnace:royal");
        class_3222 pete = ModTestHost.join(server, "Pete");

        // With the royal sword equipped, a squiddy iron sword lying on the ground comes up tagged
        // royal.
        class_1799 sword = pickUp(pia, stack("squidserversitems", "squiddy_iron_sword", 1));
        assertEquals("royal", SquiddyVariantNbt.squiddySwordVisualKey(sword));
        // Seven plain crafting tables come up as the paper squiddy table, matching the
        // squiddy_crafting_table:paper line.
        assertEquals("squidserversitems:squiddy_crafting_table_paper", id(pickUp(pia, new class_1799(class_1802.field_8465, 7))));
        // A player with no file gets the vanilla iron sword back from a squiddy one.
        assertEquals("minecraft:iron_sword", id(pickUp(pete, stack("squidserversitems", "squiddy_iron_sword", 1))));

        // As CraftingScreenHandlerMixin passes them: the open handler and its result inventory.
        pia.method_17355(new class_747((id, inv, p) -> new class_1714(id, inv, class_3914.field_17304), class_2561.method_43470("c")));
        // Slot 0 of the open crafting handler is its result slot, and that slot's inventory is
        // what the preview hook rewrites.
        class_1731 result = (class_1731) pia.field_7512.method_7611(0).field_7871;
        result.method_5447(0, new class_1799(class_1802.field_8732));
        // The hook swaps the result to the equipped royal furnace and then sends the handler's
        // contents again, so the last recorded packet must carry the swapped item too.
        SquiddyCraftingPreviewHooks.afterCraftResultUpdated(pia, result, pia.field_7512);
        assertEquals("squidserversitems:squiddy_furnace_royal", id(result.method_5438(0)));
        class_2649 resent = (class_2649) pia.field_13987.sentPackets.get(pia.field_13987.sentPackets.size() - 1);
        assertEquals("squidserversitems:squiddy_furnace_royal", id(resent.contents().get(0)));
        class_1731 petesResult = new class_1731();
        petesResult.method_5447(0, stack("minecraft", "iron_sword", 1));
        // A null handler is accepted; a player with no file leaves the vanilla result unchanged.
        SquiddyCraftingPreviewHooks.afterCraftResultUpdated(pete, petesResult, null);
        assertEquals("minecraft:iron_sword", id(petesResult.method_5438(0)));

        // SmithingScreenHandlerMixin tags the forge output (slot 0 of the output, the screen's slot 3).
        class_4862 smithing = new class_4862(2, pia.method_31548(), class_3914.field_17304);
        smithing.method_7611(3).method_53512(stack("squidserversitems", "squiddy_netherite_sword", 1));
        SquiddyVariantNbt.tagCraftPreviewIfSquiddy(smithing.method_7611(3).method_7677(), pia);
        assertEquals("royal", SquiddyVariantNbt.squiddySwordVisualKey(smithing.method_7611(3).method_7677()));
    }

    // Jobs 8 and 11: CraftingResultSlotMixin swaps a marked vanilla table to the taker's variant and copies the
    // grid sword's traits at HEAD, and tags and hints at TAIL; the hint shows once per player, also after the store
    // re-reads its file as on a restart.
    @Test
    void craftTakeTagsCopiesTraitsAndHintsOnceAcrossRestart() throws Exception {
        class_3176 server = ModTestHost.startServer();
        class_3222 tess = joinEquipped(server, "Tess", "squiddy_sword:royal");
        class_3222 mira = joinEquipped(server, "Mira", "squiddy_crafting_table:paper");
        class_1799 marked = CustomModelDataCompat.with(new class_1799(class_1802.field_8465, 2), 190101);
        // Only a table carrying the model data marker is swapped, and its count of 2 carries over;
        // the unmarked table below stays vanilla.
        class_1799 takenTable = SquiddyCraftingTakeHooks.applyVariantToTakenCraftingOutput(marked, mira);
        assertEquals("squidserversitems:squiddy_crafting_table_paper", id(takenTable));
        assertEquals(2, takenTable.method_7947());
        assertEquals("minecraft:crafting_table", id(SquiddyCraftingTakeHooks.applyVariantToTakenCraftingOutput(
                new class_1799(class_1802.field_8465), mira)));
        class_1799 gridSword = stack("minecraft", "iron_sword", 1);
        // The value 9 set here must show up on every taken sword, which shows that
        // copySwordTraitsOnto carries it over.
        gridSword.method_7974(9);

        // Three crafts: two in the store's first session and a third after the reload at craft 2,
        // with the hint expected exactly once in total.
        for (int craft = 0; craft < 3; craft++) {
            if (craft == 2) {
                // Empties the private static SEEN set by reflection, then init rebuilds it from
                // the seen file, as on a restart; if the first hint had not been written to the
                // file, the third craft would hint again.
                Field seen = FabricSquiddyIntroSeenStore.class.getDeclaredField("SEEN");
                seen.setAccessible(true);
                ((Set<?>) seen.get(null)).clear();
                FabricSquiddyIntroSeenStore.init();
            }
            // The calls follow the mixin's order: traits copied at HEAD, then tagging, normalizing
            // and the hint at TAIL.
            class_1799 taken = stack("squidserversitems", "squiddy_iron_sword", 1);
            SquiddySwordCraftHelper.copySwordTraitsOnto(gridSword, taken);
            SquiddyVariantNbt.tagCraftPreviewIfSquiddy(taken, tess);
            PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(taken);
            FabricSquiddyCraftIntro.tryNotifyFirstCraft(tess, taken);
            assertEquals(9, taken.method_7919());
            assertEquals("royal", SquiddyVariantNbt.squiddySwordVisualKey(taken));
        }
        // Only one packet of this type may be counted across all three crafts, which is the single
        // hint.
        assertEquals(1, tess.field_13987.sentPackets.stream().filter(p -> p instanceof class_7439).count());
        // The player's UUID must be in the seen file, since that file is what the reload read
        // back.
        assertTrue(Files.readAllLines(ModTestHost.CONFIG_DIR.resolve("squidserversitems/squiddy_craft_intro_seen.txt"))
                .contains(tess.method_5667().toString()));
    }

    // Job 21: stackable squiddy block stacks lose custom data and model data so they merge; a sword keeps its tag.
    @Test
    void stackableSquiddyStacksAreStrippedToolsAreNot() {
        // Only the mod is started; normalization needs no server or player.
        ModTestHost.startMod();
        class_2487 tag = new class_2487();
        tag.method_10582(SquiddyVariantNbt.KEY, "paper");
        class_1799 table = stack("squidserversitems", "squiddy_crafting_table_paper", 3);
        class_1799 sword = stack("squidserversitems", "squiddy_iron_sword", 1);
        // Both stacks get the same custom data and model data before normalizing, so the item kind
        // is the only difference between them.
        for (class_1799 s : new class_1799[] {table, sword}) {
            s.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
            s.method_57379(class_9334.field_49637, new class_9280(190100));
            PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(s);
        }
        // The stackable table loses both components so that its stacks can merge, while the sword
        // below still reads paper from its tag.
        assertNull(table.method_58694(class_9334.field_49628));
        assertNull(table.method_58694(class_9334.field_49637));
        assertEquals("paper", SquiddyVariantNbt.squiddySwordVisualKey(sword));
    }
}
