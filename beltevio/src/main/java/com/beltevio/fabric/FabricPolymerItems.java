/*
 * Registers every engine item that is not also a block as a polymer item, maps it in PolymerBridge
 * and adds it to a creative tab. Swords, axes, pickaxes and armor get their own item classes,
 * built from their tier and, for armor, its slot. Every other item becomes a CorePolymerItem that
 * stands in as a vanilla item and uses its own id as model id. Each item's settings pass
 * method_7889(1) and are tied to the id through ItemSettingsCompat.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.CustomBlock;
import com.beltevio.engineapi.CustomItem;
import com.beltevio.enginecore.InternalRegistry;
import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.enginecore.SquiddyAxe;
import com.beltevio.enginecore.SquiddyPickaxe;
import com.beltevio.enginecore.SquiddySword;
import com.beltevio.fabric.compat.ItemSettingsCompat;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

public class FabricPolymerItems {

    /**
     * Used whenever an item's tab id is null or blank.
     */
    private static final String DEFAULT_ITEM_TAB = "minecraft:combat";

    public static void registerAll() {
        for (CustomItem coreItem : InternalRegistry.all()) {
            // CustomBlocks and their items are registered by FabricPolymerBlocks.registerAll under
            // the same id.
            if (coreItem instanceof CustomBlock) continue;
            class_2960 id = FabricIdentifiers.engineRegistryId(coreItem.getId());
            // Checks run sword, axe, pickaxe, then armor. The first match registers the item and
            // continues, so later checks never see it.
            if (coreItem instanceof SquiddySword sword) {
                class_1792 polymerItem = class_2378.method_10230(
                        class_7923.field_41178,
                        id,
                        new SquiddySwordPolymerItem(sword.getTier(),
                                ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id))
                );
                PolymerBridge.updateMapping(coreItem, polymerItem);
                addToItemGroup(polymerItem, sword.getCreativeTabId(), DEFAULT_ITEM_TAB);
                continue;
            }
            if (coreItem instanceof SquiddyAxe axe) {
                class_1792 polymerItem = class_2378.method_10230(
                        class_7923.field_41178,
                        id,
                        new SquiddyAxePolymerItem(axe.getTier(),
                                ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id))
                );
                PolymerBridge.updateMapping(coreItem, polymerItem);
                addToItemGroup(polymerItem, axe.getCreativeTabId(), DEFAULT_ITEM_TAB);
                continue;
            }
            if (coreItem instanceof SquiddyPickaxe pickaxe) {
                class_1792 polymerItem = class_2378.method_10230(
                        class_7923.field_41178,
                        id,
                        new SquiddyPickaxePolymerItem(pickaxe.getTier(),
                                ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id))
                );
                PolymerBridge.updateMapping(coreItem, polymerItem);
                addToItemGroup(polymerItem, pickaxe.getCreativeTabId(), DEFAULT_ITEM_TAB);
                continue;
            }
            if (coreItem instanceof SquiddyArmor armor) {
                class_1792 polymerItem = class_2378.method_10230(
                        class_7923.field_41178,
                        id,
                        new SquiddyArmorPolymerItem(armor.tier(), armor.slot(),
                                ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id))
                );
                PolymerBridge.updateMapping(coreItem, polymerItem);
                addToItemGroup(polymerItem, armor.getCreativeTabId(), DEFAULT_ITEM_TAB);
                continue;
            }

            // The default look-alike. A configured vanilla id replaces it unless the lookup
            // returns class_1802.field_8162, which the code treats as not found.
            class_1792 vanillaItem = class_1802.field_8802;
            String vanillaId = coreItem.getVanillaReferenceId();
            if (vanillaId != null) {
                class_1792 resolved = class_7923.field_41178
                        .method_63535(FabricIdentifiers.parse(vanillaId));
                if (resolved != class_1802.field_8162) {
                    vanillaItem = resolved;
                }
            }

            // The model id is the same as the registry id.
            class_2960 modelId = id;
            class_1792 polymerItem = class_2378.method_10230(
                    class_7923.field_41178,
                    id,
                    new CorePolymerItem(
                            ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id),
                            vanillaItem,
                            modelId
                    )
            );
            // The bridge gets the instance returned by the registration call.
            PolymerBridge.updateMapping(coreItem, polymerItem);
            addToItemGroup(polymerItem, coreItem.getCreativeTabId(), DEFAULT_ITEM_TAB);
        }
    }

    /**
     * A null or blank tab id falls back to the default, so "  " becomes "minecraft:combat". An id
     * that fails to parse returns quietly and any exception is ignored, so the item stays
     * registered but is added to no tab. The listener adds the item each time that tab's entries
     * are built.
     */
    private static void addToItemGroup(class_1792 item, @Nullable String creativeTabId, String defaultTabId) {
        String tab = (creativeTabId != null && !creativeTabId.isBlank()) ? creativeTabId : defaultTabId;
        try {
            class_2960 tabIdentifier = class_2960.method_12829(tab);
            if (tabIdentifier == null) return;
            class_5321<class_1761> tabKey = class_5321.method_29179(class_7924.field_44688, tabIdentifier);
            ItemGroupEvents.modifyEntriesEvent(tabKey).register(content -> {
                content.method_45421(item);
            });
        } catch (Exception ignored) {}
    }
}
