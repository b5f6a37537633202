/*
 * Turns each engine block into a registered block and item pair, choosing one of four block
 * classes by kind and a vanilla block as disguise. It then registers block-entity types for
 * paintable planks, furnaces and crafting tables. orderedEngineBlocks fixes the order, and
 * registerAll walks it, collecting the blocks of each kind. Only after the loop does registerAll
 * fill the static type fields and the paintable-plank set. PaintTabletFabricBlock reads the
 * paint-tablet type field to pick its ticker, and on use with a dye it passes the player to
 * FabricBlockInteractionListener.startDrawing. Until registerAll has run, the type fields are null
 * and the set is empty.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.CustomBlock;
import com.beltevio.engineapi.CustomItem;
import com.beltevio.engineapi.paint.DyeMapPalette;
import com.beltevio.enginecore.BlockRegistry;
import com.beltevio.enginecore.PaintablePlankBlock;
import com.beltevio.enginecore.SquiddyCraftingTable;
import com.beltevio.enginecore.SquiddyFurnace;
import com.beltevio.fabric.compat.BlockSettingsCompat;
import com.beltevio.fabric.compat.ItemSettingsCompat;
import com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock;
import com.beltevio.fabric.virtual.SquiddyFurnaceVirtualFabricBlock;

import eu.pb4.polymer.core.api.block.PolymerBlock;
import eu.pb4.polymer.core.api.block.PolymerBlockUtils;
import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2363;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_5558;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import xyz.nucleoid.packettweaker.PacketContext;

public class FabricPolymerBlocks {

    /**
     * Null until registerAll finds at least one block of the matching kind. It stays null when
     * there is none.
     */
    public static class_2591<PaintTabletBlockEntity> PAINT_TABLET_BLOCK_ENTITY_TYPE;
    public static class_2591<SquiddyFurnaceBlockEntity> SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE;
    public static class_2591<SquiddyCraftingTableBlockEntity> SQUIDDY_CRAFTING_TABLE_BLOCK_ENTITY_TYPE;

    /**
     * Starts empty, so isPaintablePlankBlock returns false for every block until registerAll swaps
     * in an immutable copy of the paintable blocks.
     */
    private static Set<class_2248> paintablePlankFabricBlocks = Set.of();

    public static boolean isPaintablePlankBlock(class_2248 block) {
        return paintablePlankFabricBlocks.contains(block);
    }

    /**
     * A disguise that is a class_2363 has its settings copied from class_2246.field_10161 instead.
     * Any other block is used as is, and only the settings source changes, never the disguise.
     */
    private static class_2248 blockSettingsTemplate(class_2248 vanillaDisguise) {
        return vanillaDisguise instanceof class_2363 ? class_2246.field_10161 : vanillaDisguise;
    }

    public static final byte MAP_COLOR_BLACK = 119;

    public static class PaintTabletFabricBlock extends class_2248 implements PolymerBlock, class_2343 {
        /**
         * The block reported in place of this one, fixed at construction.
         */
        private final class_2248 vanillaDisguise;

        public PaintTabletFabricBlock(class_4970.class_2251 settings, class_2248 vanillaDisguise) {
            super(settings);
            this.vanillaDisguise = vanillaDisguise;
        }

        public class_2248 getPolymerBlock(class_2680 state) {
            return vanillaDisguise;
        }

        @Override
        public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
            // Always the disguise's default state, whatever the state or packet context passed in.
            return vanillaDisguise.method_9564();
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new PaintTabletBlockEntity(pos, state);
        }

        @Override
        protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                               class_1657 player, class_1268 hand, class_3965 hit) {
            // Only the server side and only hand field_5808 go further. The client and the other
            // hand get field_5811.
            if (world.method_8608()) {
                return class_1269.field_5811;
            }
            if (hand != class_1268.field_5808) {
                return class_1269.field_5811;
            }
            class_1799 heldItem = player.method_5998(hand);
            // -1 marks a stack the palette maps to no color, including an empty stack. The color
            // only gates the action and is not passed on.
            byte colorId = getColorFromDye(heldItem);
            if (colorId == -1) {
                return class_1269.field_5811;
            }
            // Needs a PaintTabletBlockEntity at pos. Drawing starts only for a class_3222 player,
            // but any player reaching here gets field_5812.
            class_2586 be = world.method_8321(pos);
            if (be instanceof PaintTabletBlockEntity tabletBe) {
                if (player instanceof class_3222 serverPlayer) {
                    FabricBlockInteractionListener.startDrawing(serverPlayer);
                }
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }

        @Override
        public void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
            // Compares with the state now at pos. Cleanup runs only when a different block has
            // replaced this one, not when this block merely changed state.
            class_2680 newState = world.method_8320(pos);
            if (!state.method_27852(newState.method_26204())) {
                if (!world.method_8608()) {
                    // The block entity is looked up before the super call below.
                    class_2586 be = world.method_8321(pos);
                    if (be instanceof PaintTabletBlockEntity tabletBe) {
                        tabletBe.cleanupFrames(world);
                    }
                }
            }
            super.method_66388(state, world, pos, moved);
        }

        @Override
        public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
            // Only the paint-tablet type gets a ticker. While registerAll has not set that field,
            // no non-null type matches and the result is null. The unchecked cast holds because
            // the type matched.
            if (type == PAINT_TABLET_BLOCK_ENTITY_TYPE) {
                @SuppressWarnings("unchecked")
                class_5558<T> ticker = (tickWorld, tickPos, tickState, blockEntity)
                        -> PaintTabletBlockEntity.tick(tickWorld, tickPos, tickState, (PaintTabletBlockEntity) blockEntity);
                return ticker;
            }
            return null;
        }
    }

    /**
     * Empty stacks are rejected before any lookup. Otherwise the palette decides from the item's
     * registry id string.
     */
    public static boolean isBlackDrawingStack(class_1799 stack) {
        if (stack.method_7960()) return false;
        return DyeMapPalette.isBlackDrawingItemId(class_7923.field_41178.method_10221(stack.method_7909()).toString());
    }

    public static byte getColorFromDye(class_1799 stack) {
        if (stack.method_7960()) return -1;
        return DyeMapPalette.fromItemId(class_7923.field_41178.method_10221(stack.method_7909()).toString());
    }

    /**
     * Crafting tables come first, then furnaces whose id is not yet taken, then every other
     * registry block whose id neither group took. Example: an id that is both a crafting table and
     * in BlockRegistry.all() appears once, in the first group. Only the first two groups record
     * ids, so repeats within BlockRegistry.all() are kept.
     */
    private static List<CustomBlock> orderedEngineBlocks() {
        List<CustomBlock> ordered = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (SquiddyCraftingTable t : BlockRegistry.SQUIDDY_CRAFTING_TABLES) {
            ordered.add(t);
            seen.add(t.getId());
        }
        for (SquiddyFurnace f : BlockRegistry.SQUIDDY_FURNACES) {
            if (!seen.contains(f.getId())) {
                ordered.add(f);
                seen.add(f.getId());
            }
        }
        for (CustomBlock b : BlockRegistry.all()) {
            if (!seen.contains(b.getId())) {
                ordered.add(b);
            }
        }
        return ordered;
    }

    public static void registerAll() {
        // Each list gathers the blocks of one kind, so that after the loop one block-entity type
        // is built for all of them.
        List<class_2248> paintableFabricScratch = new ArrayList<>();
        List<class_2248> furnaceBlocksScratch = new ArrayList<>();
        List<class_2248> craftingTableBlocksScratch = new ArrayList<>();

        for (CustomBlock coreBlock : orderedEngineBlocks()) {
            // Block and item are both registered under this id.
            class_2960 id = FabricIdentifiers.engineRegistryId(coreBlock.getId());

            // The default disguise. A configured vanilla id replaces it unless the lookup returns
            // class_2246.field_10124, which the code treats as not found.
            class_2248 vanillaDisguise = class_2246.field_10161;
            String vanillaId = coreBlock.getVanillaReferenceBlockId();
            if (vanillaId != null) {
                class_2248 found = class_7923.field_41175
                        .method_63535(FabricIdentifiers.parse(vanillaId));
                if (found != class_2246.field_10124) {
                    vanillaDisguise = found;
                }
            }

            class_2248 block;

            // The first match wins. The paintable branch needs both a block entity and the
            // PaintablePlankBlock type, and anything else becomes a GenericPolymerBlock.
            if (coreBlock instanceof SquiddyCraftingTable sct) {
                // Settings come from class_2246.field_9980, not from the configured disguise, and
                // all three predicates return false.
                block = new SquiddyCraftingTableVirtualFabricBlock(
                        BlockSettingsCompat.withId(
                                class_4970.class_2251.method_9630(blockSettingsTemplate(class_2246.field_9980))
                                        .method_22488()
                                        .method_26236((s, w, p) -> false)
                                        .method_26243((s, w, p) -> false)
                                        .method_26245((s, w, p) -> false),
                                id
                        ),
                        sct.variantKey(),
                        coreBlock
                );
                craftingTableBlocksScratch.add(block);
                class_2378.method_10230(class_7923.field_41175, id, block);
            } else if (coreBlock instanceof SquiddyFurnace sf) {
                // Unlike the crafting table, furnace settings are copied straight from
                // class_2246.field_10181 without going through blockSettingsTemplate.
                block = new SquiddyFurnaceVirtualFabricBlock(
                        BlockSettingsCompat.withId(
                                class_4970.class_2251.method_9630(class_2246.field_10181)
                                        .method_22488()
                                        .method_26236((s, w, p) -> false)
                                        .method_26243((s, w, p) -> false)
                                        .method_26245((s, w, p) -> false),
                                id
                        ),
                        sf.variantKey()
                );
                furnaceBlocksScratch.add(block);
                class_2378.method_10230(class_7923.field_41175, id, block);
            } else if (coreBlock.hasBlockEntity() && coreBlock instanceof PaintablePlankBlock) {
                block = new PaintTabletFabricBlock(
                        BlockSettingsCompat.withId(class_4970.class_2251.method_9630(
                                blockSettingsTemplate(vanillaDisguise)), id),
                        vanillaDisguise
                );
                paintableFabricScratch.add(block);
                class_2378.method_10230(class_7923.field_41175, id, block);
            } else {
                block = new GenericPolymerBlock(
                        BlockSettingsCompat.withId(class_4970.class_2251.method_9630(
                                blockSettingsTemplate(vanillaDisguise)), id),
                        vanillaDisguise,
                        coreBlock
                );
                class_2378.method_10230(class_7923.field_41175, id, block);
            }

            // The item branches mirror the block branches. Paintable and generic blocks both get a
            // plain PolymerBlockItem disguised as the disguise block's item.
            PolymerBlockItem item;
            if (coreBlock instanceof SquiddyCraftingTable sct) {
                item = new SquiddyCraftingTablePolymerBlockItem(
                        block,
                        ItemSettingsCompat.withId(new class_1792.class_1793(), id),
                        SquiddyCraftingTablePolymerBlockItem.CLIENT_DISGUISE_ITEM,
                        SquiddyCraftingTablePolymerBlockItem.modelForVariantKey(sct.variantKey())
                );
            } else if (coreBlock instanceof SquiddyFurnace sf) {
                item = SquiddyFurnacePolymerBlockItem.create(block, sf, id);
            } else {
                item = new PolymerBlockItem(
                        block,
                        ItemSettingsCompat.withId(new class_1792.class_1793(), id),
                        vanillaDisguise.method_8389()
                );
            }
            class_2378.method_10230(class_7923.field_41178, id, item);
            // Only engine blocks that are also CustomItems get a PolymerBridge mapping to the
            // registered item.
            if (coreBlock instanceof CustomItem ci) {
                PolymerBridge.updateMapping(ci, item);
            }

            // Unlike items, blocks have no default tab. A null id adds nothing, and an id that
            // fails to parse or throws is skipped silently. The registered listener adds the item
            // each time that tab's entries are built.
            String creativeTabId = coreBlock.getCreativeTabId();
            if (creativeTabId != null) {
                try {
                    class_2960 tabIdentifier = class_2960.method_12829(creativeTabId);
                    if (tabIdentifier != null) {
                        class_5321<class_1761> tabKey =
                                class_5321.method_29179(class_7924.field_44688, tabIdentifier);
                        ItemGroupEvents.modifyEntriesEvent(tabKey).register(content -> {
                            content.method_45421(item);
                        });
                    }
                } catch (Exception ignored) {}
            }
        }

        // Each type is registered only if blocks of its kind exist, is bound to all of them, and
        // is then passed to PolymerBlockUtils.registerBlockEntity.
        if (!paintableFabricScratch.isEmpty()) {
            // Filled from the same list the block-entity type is built with.
            paintablePlankFabricBlocks = Set.copyOf(paintableFabricScratch);
            PAINT_TABLET_BLOCK_ENTITY_TYPE = class_2378.method_10230(
                    class_7923.field_41181,
                    FabricIdentifiers.id("squidserversitems", "paintable_plank"),
                    FabricBlockEntityTypeBuilder.create(
                            PaintTabletBlockEntity::new,
                            paintableFabricScratch.toArray(new class_2248[0])
                    ).build()
            );
            PolymerBlockUtils.registerBlockEntity(PAINT_TABLET_BLOCK_ENTITY_TYPE);
        }

        if (!furnaceBlocksScratch.isEmpty()) {
            SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE = class_2378.method_10230(
                    class_7923.field_41181,
                    FabricIdentifiers.id("squidserversitems", "squiddy_furnace"),
                    FabricBlockEntityTypeBuilder.create(
                            SquiddyFurnaceBlockEntity::new,
                            furnaceBlocksScratch.toArray(new class_2248[0])
                    ).build()
            );
            PolymerBlockUtils.registerBlockEntity(SQUIDDY_FURNACE_BLOCK_ENTITY_TYPE);
        }

        if (!craftingTableBlocksScratch.isEmpty()) {
            SQUIDDY_CRAFTING_TABLE_BLOCK_ENTITY_TYPE = class_2378.method_10230(
                    class_7923.field_41181,
                    FabricIdentifiers.id("squidserversitems", "squiddy_crafting_table"),
                    FabricBlockEntityTypeBuilder.create(
                            SquiddyCraftingTableBlockEntity::new,
                            craftingTableBlocksScratch.toArray(new class_2248[0])
                    ).build()
            );
            PolymerBlockUtils.registerBlockEntity(SQUIDDY_CRAFTING_TABLE_BLOCK_ENTITY_TYPE);
        }
    }
}
