package com.beltevio.enginecore;

import com.beltevio.engineapi.MyItemStack;
import com.beltevio.engineapi.MyPlayer;

import java.util.List;
import java.util.Locale;

/** Per-{@link MyItemStack} variant id for Squiddy items. */
public final class SquiddyVariantTags {

    /**
     * Custom string data key holding the variant; the stored value is always normalized and valid.
     */
    public static final String KEY = "SquiddyVariant";

    private SquiddyVariantTags() {}

    /**
     * The player argument is not used; the variant depends only on variantKey.
     */
    public static void tagSquiddySwordForPlayer(MyItemStack stack, MyPlayer player, String variantKey) {
        putValidated(stack, variantKey, SquiddySword.VARIANT_KEYS);
    }

    public static void tagSquiddyCraftingTableForPlayer(MyItemStack stack, MyPlayer player) {
        // Block item: variant is fixed by {@link SquiddyCraftingTable} id — do not tag per player.
    }

    /**
     * True when this stack is a Squiddy sword without a valid per-stack variant tag.
     */
    public static boolean lacksVariantTag(MyItemStack stack) {
        // Empty stacks never count as lacking a tag; only swords can lack one, since tables carry
        // the variant in their id.
        if (stack.isEmpty()) return false;
        if (stack.isSquiddySword()) return !hasValidTag(stack, SquiddySword.VARIANT_KEYS);
        if (stack.isSquiddyCraftingTable()) return false;
        return false;
    }

    /**
     * Rewrites the tag only when it differs, so an already matching sword is left untouched.
     */
    public static void ensureSquiddyMatchesPlayer(MyItemStack stack, MyPlayer player, String desiredVariantKey) {
        if (stack.isEmpty()) return;
        if (stack.isSquiddySword()) {
            // Called on the desired key, so a null desiredVariantKey throws NullPointerException
            // for swords.
            if (!desiredVariantKey.equals(squiddySwordVisualKey(stack))) {
                tagSquiddySwordForPlayer(stack, player, desiredVariantKey);
            }
            return;
        }
        // Blocks: variant is already implied by the item id (per-table); nothing to keep in sync here.
    }

    /** Tags a Squiddy sword stack with the given variant. */
    public static void tagCraftPreviewIfSquiddy(MyItemStack stack, MyPlayer player, String variantKey) {
        if (stack.isEmpty()) return;
        if (stack.isSquiddySword()) tagSquiddySwordForPlayer(stack, player, variantKey);
        // Tables: the variant is implied by the block id; no per-stack tag to refresh.
    }

    /**
     * Null, missing or unknown values count as invalid; stored values are compared after trim and
     * lowercase.
     */
    private static boolean hasValidTag(MyItemStack stack, List<String> validKeys) {
        if (!stack.hasCustomStringData(KEY)) return false;
        String s = stack.getCustomStringData(KEY);
        if (s == null) return false;
        s = s.trim().toLowerCase(Locale.ROOT);
        return validKeys.contains(s);
    }

    public static boolean hasSquiddySwordVariantTag(MyItemStack stack) {
        return hasValidTag(stack, SquiddySword.VARIANT_KEYS);
    }

    /**
     * Crafting tables need no per-stack tag — the variant is encoded in the item id. Returns
     * {@code true} for any squiddy crafting table.
     */
    public static boolean hasSquiddyCraftingTableVariantTag(MyItemStack stack) {
        // True for every table stack, since a table has no separate tag to be missing.
        return stack.isSquiddyCraftingTable();
    }

    public static String squiddySwordVisualKey(MyItemStack stack) {
        // Untagged or badly tagged swords read as "squid".
        return getOrDefault(stack, SquiddySword.VARIANT_KEYS, SquiddySword.VARIANT_KEYS.get(0));
    }

    /** Block itemId variant suffix (squid / royal / paper). */
    public static String squiddyCraftingTableVisualKey(MyItemStack stack) {
        // The id suffix wins, e.g. path "squiddy_crafting_table_paper" gives "paper"; otherwise
        // the stack tag, then "squid".
        if (stack.isEmpty()) return SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.get(0);
        String namespace = stack.getItemIdNamespace();
        if ("squidserversitems".equals(namespace)) {
            String path = stack.getItemIdPath();
            if (path != null && path.startsWith("squiddy_crafting_table_")) {
                String suffix = path.substring("squiddy_crafting_table_".length());
                if (SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.contains(suffix)) return suffix;
            }
        }
        return getOrDefault(stack, SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS,
                SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.get(0));
    }

    private static void putValidated(MyItemStack stack, String key, List<String> validKeys) {
        // Null or unknown keys are stored as the first valid key, so the tag never holds an
        // invalid value.
        String normalized = key == null ? validKeys.get(0) : key.trim().toLowerCase(Locale.ROOT);
        if (!validKeys.contains(normalized)) normalized = validKeys.get(0);
        stack.setCustomStringData(KEY, normalized);
    }

    /**
     * Falls back to defaultKey when the tag is missing, null or not in validKeys.
     */
    private static String getOrDefault(MyItemStack stack, List<String> validKeys, String defaultKey) {
        if (stack.hasCustomStringData(KEY)) {
            String s = stack.getCustomStringData(KEY);
            if (s != null) {
                s = s.trim().toLowerCase(Locale.ROOT);
                if (validKeys.contains(s)) return s;
            }
        }
        return defaultKey;
    }
}
