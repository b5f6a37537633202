/*
 * Starts the mod once and checks what it registered: each engine block with its block item and the
 * block entity type its class calls for, and each non-block engine item. It also checks the crack
 * and variant display items, and the entries the mod adds to each creative tab. Expected tab
 * contents are built while walking the engine registries. They are then compared with what the
 * item group events add when fired for each tab.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beltevio.engineapi.CustomBlock;
import com.beltevio.engineapi.CustomItem;
import com.beltevio.enginecore.BlockRegistry;
import com.beltevio.enginecore.InternalRegistry;
import com.beltevio.enginecore.PaintablePlankBlock;
import com.beltevio.enginecore.SquiddyFurnace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: what the mod registers when the loader starts it through fabric.mod.json. */
class ModStartTest {

    private static class_1792 item(String path) {
        class_2960 id = FabricIdentifiers.id("squidserversitems", path);
        // Fails with the missing id in the message before the lookup, so a missing registration
        // names itself.
        assertTrue(class_7923.field_41178.method_10250(id), id + " is not registered");
        return class_7923.field_41178.method_63535(id);
    }

    private static String path(String engineId) {
        // "squidserversitems:paintable_oak_plank" becomes "paintable_oak_plank"; with no colon,
        // indexOf gives -1 and the whole id is kept.
        return engineId.substring(engineId.indexOf(':') + 1);
    }

    @Test
    void startRegistersBlocksItemsAndCreativeTabEntries() {
        ModTestHost.startMod();
        Map<String, List<String>> expectedTabs = new TreeMap<>();

        // Job 4: each engine block, its block item and the block entity type its block makes.
        List<CustomBlock> blocks = new ArrayList<>();
        BlockRegistry.all().forEach(blocks::add);
        // 17 engine blocks, grouped as 11 + 3 + 3.
        assertEquals(11 + 3 + 3, blocks.size());
        class_2591<?> plankType = FabricPolymerBlocks.PAINT_TABLET_BLOCK_ENTITY_TYPE;
        class_2591<?> furnaceType = FabricPolymerBlocks.SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE;
        class_2591<?> tableType = FabricPolymerBlocks.SQUIDDY_CRAFTING_TABLE_BLOCK_ENTITY_TYPE;
        assertSame(plankType, class_7923.field_41181.method_63535(FabricIdentifiers.id("squidserversitems", "paintable_plank")));
        assertSame(furnaceType, class_7923.field_41181.method_63535(FabricIdentifiers.id("squidserversitems", "squiddy_furnace")));
        assertSame(tableType, class_7923.field_41181.method_63535(FabricIdentifiers.id("squidserversitems", "squiddy_crafting_table")));
        for (CustomBlock b : blocks) {
            class_2960 id = FabricIdentifiers.engineRegistryId(b.getId());
            assertTrue(class_7923.field_41175.method_10250(id), id + " block");
            class_2248 block = class_7923.field_41175.method_63535(id);
            assertSame(block, assertInstanceOf(class_1747.class, item(path(b.getId()))).method_7711());
            // Asks the block to make a block entity at an arbitrary position and reads its type,
            // so the check covers the type each block actually creates.
            class_2591<?> made = ((class_2343) block).method_10123(new class_2338(0, 64, 0), block.method_9564()).method_11017();
            // Furnaces expect the furnace type, paintable planks the plank type, and every other
            // block the table type.
            assertSame(b instanceof SquiddyFurnace ? furnaceType : b instanceof PaintablePlankBlock ? plankType : tableType, made);
            // Each block's registry id goes under its own creative tab id for the comparison at
            // the end.
            expectedTabs.computeIfAbsent(b.getCreativeTabId(), k -> new ArrayList<>()).add(id.toString());
        }

        // Job 5: the squiddy tools of every tier and the armor of every tier and slot.
        int tools = 0;
        for (CustomItem ci : InternalRegistry.all()) {
            // Blocks were checked above; only the remaining items count as tools and armor here.
            if (!(ci instanceof CustomBlock)) {
                item(path(ci.getId()));
                expectedTabs.computeIfAbsent(ci.getCreativeTabId(), k -> new ArrayList<>()).add(FabricIdentifiers.engineRegistryId(ci.getId()).toString());
                tools++;
            }
        }
        // 49 items: three kinds of tool for each of 7 tiers, plus 4 armor slots for each of 7
        // tiers.
        assertEquals(7 * 3 + 7 * 4, tools);

        // The display items, in no creative tab.
        for (int st = 0; st <= 9; st++) {
            assertSame(SquiddyCrackOverlayPolymerItem.ITEMS[st], item("crack_display_" + st));
        }
        for (String vk : SquiddyFurnace.VARIANT_KEYS) {
            item("furnace_display_" + vk);
            item("furnace_display_" + vk + "_on");
            item("crafting_table_display_" + vk);
        }

        // Fired as the host builds each creative tab: what the mod adds is exactly its blocks and items.
        Map<String, List<String>> tabs = new TreeMap<>();
        for (String tab : expectedTabs.keySet()) {
            FabricItemGroupEntries entries = new FabricItemGroupEntries();
            // Fires the modify-entries event for the tab's registry key, collecting what the mod
            // adds into a fresh entries list.
            ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688, class_2960.method_12829(tab)))
                    .invoker().modifyEntries(entries);
            tabs.put(tab, entries.getItems().stream().map(i -> class_7923.field_41178.method_10221(i).toString()).sorted().toList());
            // Both sides are sorted in natural order, so the map comparison ignores the order in
            // which entries were added.
            expectedTabs.get(tab).sort(null);
        }
        assertEquals(expectedTabs, tabs);
        // 11 + 6 + 35 + 14 = 66, which is the 17 blocks plus the 49 tools and armor, so no entry
        // is added twice or left out.
        assertEquals(Map.of("minecraft:building_blocks", 11, "minecraft:functional_blocks", 6, "minecraft:combat", 7 + 28,
                "minecraft:tools_and_utilities", 14), tabs.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().size())));
    }
}
