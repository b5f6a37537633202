/*
 * Stores a per-player "SquiddyVariant" string on Squiddy item stacks and derives visual keys and
 * display names from it. Writes go through putValidated, which normalizes the key against the item
 * family's VARIANT_KEYS list and falls back to that list's first entry; it writes the result into
 * the stack's class_9279 component compound and also through reflective getNbt/setNbt calls. Reads
 * in hasValidTag and getOrDefault check the component first and the reflective store second. The
 * tag*ForPlayer methods ask AccountVariantService for the player's key. ensureSquiddyMatchesPlayer
 * retags only on a mismatch, while tagCraftPreviewIfSquiddy always retags. A boolean furnace flag
 * uses the same two stores.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.enginecore.SquiddyAxe;
import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyCraftingTable;
import com.beltevio.enginecore.SquiddyFurnace;
import com.beltevio.enginecore.SquiddyPickaxe;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySword;
import com.beltevio.enginecore.SquiddySwordTier;
import com.beltevio.fabric.variant.AccountVariantService;
import com.beltevio.fabric.variant.SquiddyVariantKeyResolver;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public final class SquiddyVariantNbt {
    /**
     * Compound key for the variant; every read trims and lowercases the stored value and accepts
     * it only if the family's VARIANT_KEYS list contains it, so any other value reads as absent or
     * default.
     */
    public static final String KEY = "SquiddyVariant";
    /**
     * Flag key that is only written as true; false is stored by removing the key, and a missing
     * key reads as false.
     */
    public static final String FURNACE_DISPLAY_LIT = "SquiddyFurDispLit";

    private SquiddyVariantNbt() {
    }

    /**
     * Whatever the service returns, including null or an unknown key, is coerced by putValidated
     * to a member of SquiddySword.VARIANT_KEYS before it is written.
     */
    public static void tagSquiddySwordForPlayer(class_1799 stack, class_3222 player) {
        String variantKey = AccountVariantService.INSTANCE.squiddySwordVariantKey(player.method_5667(), player.method_5477().getString());
        putValidated(stack, variantKey, SquiddySword.VARIANT_KEYS);
    }

    /**
     * Same flow as the sword, validated against SquiddyAxe.VARIANT_KEYS.
     */
    public static void tagSquiddyAxeForPlayer(class_1799 stack, class_3222 player) {
        String variantKey = AccountVariantService.INSTANCE.squiddyAxeVariantKey(player.method_5667(), player.method_5477().getString());
        putValidated(stack, variantKey, SquiddyAxe.VARIANT_KEYS);
    }

    /**
     * Same flow as the sword, validated against SquiddyPickaxe.VARIANT_KEYS.
     */
    public static void tagSquiddyPickaxeForPlayer(class_1799 stack, class_3222 player) {
        String variantKey = AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(player.method_5667(), player.method_5477().getString());
        putValidated(stack, variantKey, SquiddyPickaxe.VARIANT_KEYS);
    }

    /**
     * Unlike the tool methods, this writes nothing when armorItem is null, when its tier does not
     * support equipped variants, or when the service key is null or blank. It does not fall back
     * to the default entry in those cases.
     */
    public static void tagSquiddyArmorForPlayer(class_1799 stack, class_3222 player, SquiddyArmorPolymerItem armorItem) {
        if (armorItem == null || !SquiddyArmor.supportsEquippedVariants(armorItem.getTier())) {
            return;
        }
        String variantKey = AccountVariantService.INSTANCE.squiddyArmorVariantKey(player.method_5667(), player.method_5477().getString(), armorItem.getSlot());
        if (variantKey == null || variantKey.isBlank()) {
            return;
        }
        putValidated(stack, variantKey, SquiddyArmor.VARIANT_KEYS);
        SquiddyArmor armor = new SquiddyArmor(armorItem.getTier(), armorItem.getSlot());
        // The equipment asset id is derived from variantKey as the service returned it, for this
        // item's tier and slot. The id is then applied to the stack together with the slot.
        SquiddyArmorEquippableCompat.apply(stack, armorItem.getSlot(), armor.getEquipmentAssetId(variantKey));
    }

    /**
     * Crafting-table visual keys come first from the item id suffix; see
     * squiddyCraftingTableVisualKey.
     */
    public static void tagSquiddyCraftingTableForPlayer(class_1799 stack, class_3222 player) {
        // Intentionally a no-op.
    }

    /**
     * Returns true only for sword, axe, pickaxe and armor stacks with no accepted tag in either
     * store. Crafting tables, furnaces, other items and stacks for which method_7960 is true give
     * false. The armor check does not consult supportsEquippedVariants.
     */
    public static boolean lacksVariantTag(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        if (stack.method_7909() instanceof SquiddySwordPolymerItem) {
            return !hasValidTag(stack, SquiddySword.VARIANT_KEYS);
        }
        if (stack.method_7909() instanceof SquiddyAxePolymerItem) {
            return !hasValidTag(stack, SquiddyAxe.VARIANT_KEYS);
        }
        if (stack.method_7909() instanceof SquiddyPickaxePolymerItem) {
            return !hasValidTag(stack, SquiddyPickaxe.VARIANT_KEYS);
        }
        if (stack.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem) {
            return false; // crafting tables don't need a variant tag
        }
        if (stack.method_7909() instanceof SquiddyFurnacePolymerBlockItem) {
            return false;
        }
        if (stack.method_7909() instanceof SquiddyArmorPolymerItem) {
            return !hasValidTag(stack, SquiddyArmor.VARIANT_KEYS);
        }
        return false;
    }

    public static void tagFromPickupIfNeeded(class_1799 stack, class_3222 player) {
        // Pickup handling reuses the mismatch check, so a pickup writes only when the stored
        // variant differs from the player's.
        ensureSquiddyMatchesPlayer(stack, player);
    }

    /**
     * Compares the service's desired key with the stack's visual key, which falls back to the
     * list's first entry when no accepted tag exists, and retags only on a difference. Example: an
     * untagged sword reads as SquiddySword.VARIANT_KEYS.get(0). If the service also returns that
     * entry, nothing is written and the stack stays untagged.
     */
    public static void ensureSquiddyMatchesPlayer(class_1799 stack, class_3222 player) {
        if (stack.method_7960()) {
            return;
        }
        if (stack.method_7909() instanceof SquiddySwordPolymerItem) {
            // desired.equals needs a non-null key from the service here; only the armor branch
            // checks for null or blank.
            String desired = AccountVariantService.INSTANCE.squiddySwordVariantKey(player.method_5667(), player.method_5477().getString());
            if (!desired.equals(squiddySwordVisualKey(stack))) {
                tagSquiddySwordForPlayer(stack, player);
            }
            return;
        }
        if (stack.method_7909() instanceof SquiddyAxePolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddyAxeVariantKey(player.method_5667(), player.method_5477().getString());
            if (!desired.equals(squiddyAxeVisualKey(stack))) {
                tagSquiddyAxeForPlayer(stack, player);
            }
            return;
        }
        if (stack.method_7909() instanceof SquiddyPickaxePolymerItem) {
            String desired = AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(player.method_5667(), player.method_5477().getString());
            if (!desired.equals(squiddyPickaxeVisualKey(stack))) {
                tagSquiddyPickaxeForPlayer(stack, player);
            }
            return;
        }
        if (stack.method_7909() instanceof SquiddyArmorPolymerItem armorItem) {
            // Repeats the gates of tagSquiddyArmorForPlayer, so armor of an unsupported tier, or
            // with no key from the service, is left unchanged.
            if (!SquiddyArmor.supportsEquippedVariants(armorItem.getTier())) {
                return;
            }
            String desired = AccountVariantService.INSTANCE.squiddyArmorVariantKey(player.method_5667(), player.method_5477().getString(), armorItem.getSlot());
            if (desired == null || desired.isBlank()) {
                return;
            }
            if (!desired.equals(squiddyArmorVisualKey(stack))) {
                tagSquiddyArmorForPlayer(stack, player, armorItem);
            }
        }
    }

    /**
     * Tags a crafting output stack with the player's variant right away.
     */
    public static void tagCraftPreviewIfSquiddy(class_1799 stack, class_3222 player) {
        // Unlike ensureSquiddyMatchesPlayer, this writes without comparing first, so an output
        // stack carries an explicit tag even when it equals the default entry. Crafting tables,
        // furnaces and other items are left unchanged.
        if (stack.method_7960()) {
            return;
        }
        if (stack.method_7909() instanceof SquiddySwordPolymerItem) {
            tagSquiddySwordForPlayer(stack, player);
            return;
        }
        if (stack.method_7909() instanceof SquiddyAxePolymerItem) {
            tagSquiddyAxeForPlayer(stack, player);
            return;
        }
        if (stack.method_7909() instanceof SquiddyPickaxePolymerItem) {
            tagSquiddyPickaxeForPlayer(stack, player);
            return;
        }
        if (stack.method_7909() instanceof SquiddyArmorPolymerItem armorItem) {
            tagSquiddyArmorForPlayer(stack, player, armorItem);
        }
    }

    /**
     * A component value outside validKeys does not end the search, so the reflective store can
     * still supply an accepted value. A Throwable in the first stage is swallowed. The method
     * returns false only when neither store holds an accepted value.
     */
    private static boolean hasValidTag(class_1799 stack, List<String> validKeys) {
        try {
            class_9279 comp = stack.method_58694(class_9334.field_49628);
            if (comp != null) {
                class_2487 tag = comp.method_57461();
                if (tag != null && tag.method_10545(KEY)) {
                    // Normalizing means a stored " ICE" would match a list entry "ice".
                    String variant = tag.method_10558(KEY).orElse("").trim().toLowerCase(java.util.Locale.ROOT);
                    if (validKeys.contains(variant)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Continue to legacy fallback.
        }
        try {
            class_2487 nbt = getLegacyNbt(stack);
            if (nbt == null) {
                return false;
            }
            if (!nbt.method_10545(KEY)) {
                return false;
            }
            String variant = nbt.method_10558(KEY).orElse("").trim().toLowerCase(java.util.Locale.ROOT);
            return validKeys.contains(variant);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean hasSquiddySwordVariantTag(class_1799 stack) {
        return hasValidTag(stack, SquiddySword.VARIANT_KEYS);
    }

    public static boolean hasSquiddyAxeVariantTag(class_1799 stack) {
        return hasValidTag(stack, SquiddyAxe.VARIANT_KEYS);
    }

    public static boolean hasSquiddyPickaxeVariantTag(class_1799 stack) {
        return hasValidTag(stack, SquiddyPickaxe.VARIANT_KEYS);
    }

    public static boolean hasSquiddyArmorVariantTag(class_1799 stack) {
        return hasValidTag(stack, SquiddyArmor.VARIANT_KEYS);
    }

    /**
     * Decided by item type alone; no stored data is inspected.
     */
    public static boolean hasSquiddyCraftingTableVariantTag(class_1799 stack) {
        return stack.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem;
    }

    /**
     * Returns the accepted stored value, or SquiddySword.VARIANT_KEYS.get(0) when neither store
     * holds one.
     */
    public static String squiddySwordVisualKey(class_1799 stack) {
        return getOrDefault(stack, SquiddySword.VARIANT_KEYS, SquiddySword.VARIANT_KEYS.get(0));
    }

    public static String squiddyAxeVisualKey(class_1799 stack) {
        return getOrDefault(stack, SquiddyAxe.VARIANT_KEYS, SquiddyAxe.VARIANT_KEYS.get(0));
    }

    public static String squiddyPickaxeVisualKey(class_1799 stack) {
        return getOrDefault(stack, SquiddyPickaxe.VARIANT_KEYS, SquiddyPickaxe.VARIANT_KEYS.get(0));
    }

    public static String squiddyArmorVisualKey(class_1799 stack) {
        return getOrDefault(stack, SquiddyArmor.VARIANT_KEYS, SquiddyArmor.VARIANT_KEYS.get(0));
    }

    /**
     * Resolution order: the first list entry if method_7960 is true. Next, the suffix of an item
     * id in the "squidserversitems" namespace whose path starts with "squiddy_crafting_table_", if
     * the list contains it. Last, the stored tag or the first entry.
     */
    public static String squiddyCraftingTableVisualKey(class_1799 stack) {
        if (stack.method_7960()) {
            return SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.get(0);
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if ("squidserversitems".equals(id.method_12836())) {
            String path = id.method_12832();
            if (path.startsWith("squiddy_crafting_table_")) {
                // Example: the path "squiddy_crafting_table_<x>" yields "<x>", which is used only
                // if it appears in SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.
                String suffix = path.substring("squiddy_crafting_table_".length());
                if (SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.contains(suffix)) {
                    return suffix;
                }
            }
        }
        return getOrDefault(stack, SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS, SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS.get(0));
    }

    /**
     * Prefers the variant suffix of the item id (squiddy_furnace_*), then falls back to the stored variant tag.
     */
    public static String squiddyFurnaceVisualKey(class_1799 stack) {
        // Same order as the crafting-table lookup, using the "squiddy_furnace_" prefix and
        // SquiddyFurnace.VARIANT_KEYS.
        if (stack.method_7960()) {
            return SquiddyFurnace.VARIANT_KEYS.get(0);
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if ("squidserversitems".equals(id.method_12836())) {
            String path = id.method_12832();
            if (path.startsWith("squiddy_furnace_")) {
                // A suffix that is not in VARIANT_KEYS falls through to the stored tag instead of
                // being returned.
                String suffix = path.substring("squiddy_furnace_".length());
                if (SquiddyFurnace.VARIANT_KEYS.contains(suffix)) {
                    return suffix;
                }
            }
        }
        return getOrDefault(stack, SquiddyFurnace.VARIANT_KEYS, SquiddyFurnace.VARIANT_KEYS.get(0));
    }

    /**
     * Sets or clears the furnace display-lit flag on the stack.
     */
    public static void setFurnaceDisplayLit(class_1799 stack, boolean lit) {
        // The two stores are updated independently; a failure in one does not stop the other.
        if (stack == null || stack.method_7960()) {
            return;
        }
        try {
            class_9279 current = stack.method_58694(class_9334.field_49628);
            // If the component is absent, the flag starts a new compound; otherwise the existing
            // compound, with its variant key, is written back.
            class_2487 tag = current == null ? new class_2487() : current.method_57461();
            if (lit) {
                tag.method_10556(FURNACE_DISPLAY_LIT, true);
            } else {
                tag.method_10551(FURNACE_DISPLAY_LIT);
            }
            // An empty compound clears the component, as in SquiddyVariantNbtImpl1205.
            stack.method_57379(class_9334.field_49628, tag.method_33133() ? null : class_9279.method_57456(tag));
        } catch (Throwable ignored) {
        }
        // If getNbt is not found or does not return a compound, a new compound is built and setNbt
        // is still attempted. Every failure is swallowed.
        try {
            class_2487 nbt = null;
            try {
                Object r = stack.getClass().getMethod("getNbt").invoke(stack);
                nbt = r instanceof class_2487 t ? t : null;
            } catch (Throwable ignored) {
            }
            if (nbt == null) {
                nbt = new class_2487();
            }
            if (lit) {
                nbt.method_10556(FURNACE_DISPLAY_LIT, true);
            } else {
                nbt.method_10551(FURNACE_DISPLAY_LIT);
            }
            try {
                stack.getClass().getMethod("setNbt", class_2487.class).invoke(stack, nbt);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The reflective store is read only when the component access throws. If the component is
     * absent, or its compound is null, the method returns false without checking the second store.
     */
    public static boolean squiddyFurnaceDisplayLit(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        try {
            class_9279 current = stack.method_58694(class_9334.field_49628);
            if (current == null) {
                return false;
            }
            class_2487 tag = current.method_57461();
            if (tag == null) {
                return false;
            }
            // method_10577 yields an Optional; a missing key becomes false.
            return tag.method_10577(FURNACE_DISPLAY_LIT).orElse(false);
        } catch (Throwable ignored) {
        }
        try {
            Object r = stack.getClass().getMethod("getNbt").invoke(stack);
            class_2487 nbt = r instanceof class_2487 t ? t : null;
            if (nbt == null) {
                return false;
            }
            return nbt.method_10577(FURNACE_DISPLAY_LIT).orElse(false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Normalization example: a null key becomes validKeys.get(0). " Foo " becomes "foo", which is
     * kept only if the list contains it; otherwise it also becomes validKeys.get(0).
     */
    private static void putValidated(class_1799 stack, String key, List<String> validKeys) {
        String normalized = key == null ? validKeys.get(0) : key.trim().toLowerCase(java.util.Locale.ROOT);
        if (!validKeys.contains(normalized)) {
            normalized = validKeys.get(0);
        }
        try {
            class_9279 current = stack.method_58694(class_9334.field_49628);
            // The new value is put into the compound taken from the current component, so other
            // keys in it, such as FURNACE_DISPLAY_LIT, are written back with it.
            class_2487 tag = current == null ? new class_2487() : current.method_57461();
            tag.method_10582(KEY, normalized);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        } catch (Throwable ignored) {
            // Continue to legacy fallback write.
        }
        // The second write runs whether or not the component write succeeded, so both stores
        // receive the same normalized key when they can.
        try {
            class_2487 nbt = getLegacyNbt(stack);
            if (nbt == null) {
                nbt = new class_2487();
            }
            nbt.method_10582(KEY, normalized);
            setLegacyNbt(stack, nbt);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The variant comes from SquiddyVariantKeyResolver, given the stack and the viewer from
     * SquiddyPolymerSyncContext.resolveViewer(null), not from squiddySwordVisualKey. The name is a
     * translatable text whose arguments are the variant and tier translations. Example: variant
     * "v" and tier suffix "t" give "squidserversitems.variant.v" and "squidserversitems.tier.t".
     */
    public static class_2561 squiddySwordDisplayName(class_1799 stack, SquiddySwordPolymerItem sword) {
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(null);
        String variant = SquiddyVariantKeyResolver.resolveSwordVariantKey(stack, viewer);
        SquiddySwordTier tier = sword.getTier();
        return class_2561.method_43469("squidserversitems.name.squiddy_sword",
                class_2561.method_43471("squidserversitems.variant." + variant),
                class_2561.method_43471("squidserversitems.tier." + tier.pathSuffix()));
    }

    /**
     * Uses the stack's visual key only; no viewer is involved.
     */
    public static class_2561 squiddyCraftingTableDisplayName(class_1799 stack) {
        String variant = squiddyCraftingTableVisualKey(stack);
        return class_2561.method_43469("squidserversitems.name.squiddy_crafting_table",
                class_2561.method_43471("squidserversitems.variant." + variant));
    }

    /**
     * Same pattern as the sword name, using the axe resolver and tier.
     */
    public static class_2561 squiddyAxeDisplayName(class_1799 stack, SquiddyAxePolymerItem axe) {
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(null);
        String variant = SquiddyVariantKeyResolver.resolveAxeVariantKey(stack, viewer);
        SquiddyAxeTier tier = axe.getTier();
        return class_2561.method_43469("squidserversitems.name.squiddy_axe",
                class_2561.method_43471("squidserversitems.variant." + variant),
                class_2561.method_43471("squidserversitems.tier." + tier.pathSuffix()));
    }

    /**
     * Same pattern as the sword name, using the pickaxe resolver and tier.
     */
    public static class_2561 squiddyPickaxeDisplayName(class_1799 stack, SquiddyPickaxePolymerItem pickaxe) {
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(null);
        String variant = SquiddyVariantKeyResolver.resolvePickaxeVariantKey(stack, viewer);
        SquiddyPickaxeTier tier = pickaxe.getTier();
        return class_2561.method_43469("squidserversitems.name.squiddy_pickaxe",
                class_2561.method_43471("squidserversitems.variant." + variant),
                class_2561.method_43471("squidserversitems.tier." + tier.pathSuffix()));
    }

    /**
     * Builds a literal, untranslated name. Any variant other than "ice" (case-insensitive) gives
     * "Paper". Example: "ICE" with tier NETHERITE and slot BOOTS gives "Ice Netherite Boots".
     */
    public static class_2561 squiddyArmorDisplayName(class_1799 stack, SquiddyArmorPolymerItem armorItem) {
        class_3222 viewer = SquiddyPolymerSyncContext.resolveViewer(null);
        String variant = SquiddyVariantKeyResolver.resolveArmorVariantKey(stack, viewer);
        String vWord = "ice".equalsIgnoreCase(variant) ? "Ice" : "Paper";
        // The switch expression has no default, so a new tier constant must get a case here before
        // this compiles.
        String tierWord = switch (armorItem.getTier()) {
            case LEATHER -> "Leather";
            case CHAIN -> "Chainmail";
            case IRON -> "Iron";
            case GOLD -> "Gold";
            case DIAMOND -> "Diamond";
            case NETHERITE -> "Netherite";
            case COPPER -> "Copper";
        };
        String slotWord = switch (armorItem.getSlot()) {
            case HELMET -> "Helmet";
            case CHESTPLATE -> "Chestplate";
            case LEGGINGS -> "Leggings";
            case BOOTS -> "Boots";
        };
        return class_2561.method_43470(vWord + " " + tierWord + " " + slotWord);
    }

    /**
     * The translation key is built from the visual key, e.g.
     * "item.squidserversitems.squiddy_furnace_" followed by SquiddyFurnace.VARIANT_KEYS.get(0) for
     * an untagged stack.
     */
    public static class_2561 squiddyFurnaceDisplayName(class_1799 stack) {
        String variant = squiddyFurnaceVisualKey(stack);
        return class_2561.method_43471("item.squidserversitems.squiddy_furnace_" + variant);
    }

    /**
     * Follows the same two-stage lookup as hasValidTag but returns the accepted value. It returns
     * defaultKey when neither store has one or when the reflective stage throws.
     */
    private static String getOrDefault(class_1799 stack, List<String> validKeys, String defaultKey) {
        try {
            class_9279 comp = stack.method_58694(class_9334.field_49628);
            if (comp != null) {
                class_2487 tag = comp.method_57461();
                if (tag != null && tag.method_10545(KEY)) {
                    String variant = tag.method_10558(KEY).orElse("").trim().toLowerCase(java.util.Locale.ROOT);
                    if (validKeys.contains(variant)) {
                        return variant;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Continue to legacy fallback.
        }
        try {
            class_2487 nbt = getLegacyNbt(stack);
            if (nbt == null) {
                return defaultKey;
            }
            if (!nbt.method_10545(KEY)) {
                return defaultKey;
            }
            String variant = nbt.method_10558(KEY).orElse("").trim().toLowerCase(java.util.Locale.ROOT);
            return validKeys.contains(variant) ? variant : defaultKey;
        } catch (Throwable ignored) {
            return defaultKey;
        }
    }

    /**
     * Looks up a public no-argument getNbt on the stack's runtime class. A missing method, an
     * invocation error or a result that is not a compound all give null, which callers treat as no
     * stored data.
     */
    private static class_2487 getLegacyNbt(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        try {
            Object r = stack.getClass().getMethod("getNbt").invoke(stack);
            return r instanceof class_2487 t ? t : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Does nothing if the stack is null, if method_7960 is true, or if nbt is null. It silently
     * does nothing when no public setNbt taking a class_2487 exists.
     */
    private static void setLegacyNbt(class_1799 stack, class_2487 nbt) {
        if (stack == null || stack.method_7960() || nbt == null) {
            return;
        }
        try {
            stack.getClass().getMethod("setNbt", class_2487.class).invoke(stack, nbt);
        } catch (Throwable ignored) {
        }
    }
}
