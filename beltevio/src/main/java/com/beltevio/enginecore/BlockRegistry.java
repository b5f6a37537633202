/*
 * Keeps one process-wide registry of custom blocks keyed by id. It is filled once, when the class
 * initializes, with every paintable plank and every crafting-table and furnace variant built here.
 * The public lists and variant constants are the same instances stored in the map, and
 * SquiddyItems adds the table and furnace lists to its item list. The variant lookups are lenient
 * and fall back to the squid variant. register, get and all give other code access to the shared
 * map.
 */
package com.beltevio.enginecore;

import com.beltevio.engineapi.CustomBlock;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BlockRegistry {

    /**
     * Declared before the static block, which must find it non-null when it registers; static
     * initializers run in textual order, so moving this field below that block would break
     * registration.
     */
    private static final Map<String, CustomBlock> BLOCKS = new HashMap<>();

    /**
     * Each entry derives its id from the wood key, so "dark_oak" becomes
     * "squidserversitems:paintable_dark_oak_plank", backed by the named vanilla planks.
     */
    public static final List<PaintablePlankBlock> PAINTABLE_PLANKS = List.of(
            new PaintablePlankBlock("oak", "minecraft:oak_planks"),
            new PaintablePlankBlock("spruce", "minecraft:spruce_planks"),
            new PaintablePlankBlock("birch", "minecraft:birch_planks"),
            new PaintablePlankBlock("jungle", "minecraft:jungle_planks"),
            new PaintablePlankBlock("acacia", "minecraft:acacia_planks"),
            new PaintablePlankBlock("dark_oak", "minecraft:dark_oak_planks"),
            new PaintablePlankBlock("mangrove", "minecraft:mangrove_planks"),
            new PaintablePlankBlock("cherry", "minecraft:cherry_planks"),
            new PaintablePlankBlock("bamboo", "minecraft:bamboo_planks"),
            new PaintablePlankBlock("crimson", "minecraft:crimson_planks"),
            new PaintablePlankBlock("warped", "minecraft:warped_planks")
    );

    public static final SquiddyCraftingTable SQUIDDY_CRAFTING_TABLE_SQUID =
            new SquiddyCraftingTable("squid");
    public static final SquiddyCraftingTable SQUIDDY_CRAFTING_TABLE_ROYAL =
            new SquiddyCraftingTable("royal");
    public static final SquiddyCraftingTable SQUIDDY_CRAFTING_TABLE_PAPER =
            new SquiddyCraftingTable("paper");

    public static final List<SquiddyCraftingTable> SQUIDDY_CRAFTING_TABLES = List.of(
            SQUIDDY_CRAFTING_TABLE_SQUID,
            SQUIDDY_CRAFTING_TABLE_ROYAL,
            SQUIDDY_CRAFTING_TABLE_PAPER
    );

    public static final SquiddyFurnace SQUIDDY_FURNACE_SQUID = new SquiddyFurnace("squid");
    public static final SquiddyFurnace SQUIDDY_FURNACE_ROYAL = new SquiddyFurnace("royal");
    public static final SquiddyFurnace SQUIDDY_FURNACE_PAPER = new SquiddyFurnace("paper");
    public static final List<SquiddyFurnace> SQUIDDY_FURNACES = List.of(
            SQUIDDY_FURNACE_SQUID,
            SQUIDDY_FURNACE_ROYAL,
            SQUIDDY_FURNACE_PAPER
    );

    /**
     * @deprecated Prefer {@link #squiddyCraftingTableByVariant(String)} or {@link #SQUIDDY_CRAFTING_TABLES}.
     *     Maps to {@link #SQUIDDY_CRAFTING_TABLE_SQUID}.
     */
    @Deprecated
    public static final SquiddyCraftingTable SQUIDDY_CRAFTING_TABLE = SQUIDDY_CRAFTING_TABLE_SQUID;

    static {
        // Registers the planks, then the tables, then the furnaces; all seventeen ids differ, so
        // no entry replaces another in the map.
        for (PaintablePlankBlock b : PAINTABLE_PLANKS) {
            register(b);
        }
        for (SquiddyCraftingTable t : SQUIDDY_CRAFTING_TABLES) {
            register(t);
        }
        for (SquiddyFurnace f : SQUIDDY_FURNACES) {
            register(f);
        }
    }

    /**
     * Trims and lowercases the key, so " Royal " selects the royal table. Null becomes the empty
     * string and, like any unknown key, falls back to the squid table instead of throwing.
     */
    public static SquiddyCraftingTable squiddyCraftingTableByVariant(String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        return switch (k) {
            case "royal" -> SQUIDDY_CRAFTING_TABLE_ROYAL;
            case "paper" -> SQUIDDY_CRAFTING_TABLE_PAPER;
            case "squid" -> SQUIDDY_CRAFTING_TABLE_SQUID;
            default -> SQUIDDY_CRAFTING_TABLE_SQUID;
        };
    }

    /**
     * Same normalization and squid fallback as the crafting-table lookup.
     */
    public static SquiddyFurnace squiddyFurnaceByVariant(String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        return switch (k) {
            case "royal" -> SQUIDDY_FURNACE_ROYAL;
            case "paper" -> SQUIDDY_FURNACE_PAPER;
            case "squid" -> SQUIDDY_FURNACE_SQUID;
            default -> SQUIDDY_FURNACE_SQUID;
        };
    }

    /**
     * HashMap.put replaces a block already stored under the same id, so the later registration
     * wins.
     */
    public static void register(CustomBlock block) {
        BLOCKS.put(block.getId(), block);
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static CustomBlock get(String id) {
        return BLOCKS.get(id);
    }

    /**
     * Returns the map's live values view, in no fixed order; blocks registered later appear in it.
     */
    public static Iterable<CustomBlock> all() {
        return BLOCKS.values();
    }
}
