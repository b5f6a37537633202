/*
 * Swaps the crafting result preview for the player's chosen squiddy item, then tags and normalizes
 * it. afterCraftResultUpdated is the entry point: it guards against re-entry with a per-thread
 * depth counter and hands the live result slot to applyVariantToCraftingResult. That method runs
 * adjustCraftingResultStack, which makes two passes. The first turns matching vanilla sword, axe
 * and pickaxe tier items, crafting tables and field_8732 stacks into registered squiddy items. The
 * second moves squiddy tables and furnaces to the variant the player has now selected.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySwordTier;
import com.beltevio.fabric.compat.CustomModelDataCompat;
import com.beltevio.fabric.variant.AccountVariantService;

import net.minecraft.class_1703;
import net.minecraft.class_1731;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Server-side crafting preview output: reconciles the crafting result slot with
 * {@link AccountVariantService} so the preview shows the player's selected squiddy variant.
 */
public final class SquiddyCraftingPreviewHooks {
    /**
     * Per-thread nesting depth of afterCraftResultUpdated; zero means no preview update is running
     * on this thread.
     */
    private static final ThreadLocal<Integer> PREVIEW_DEPTH = ThreadLocal.withInitial(() -> 0);

    private SquiddyCraftingPreviewHooks() {
    }

    /**
     * Lets other code on the same thread tell that it runs inside a preview update, so it can skip
     * its own work.
     */
    public static boolean isApplyingCraftPreview() {
        return PREVIEW_DEPTH.get() > 0;
    }

    /**
     * Call after vanilla writes {@code CraftingResultInventory} slot 0. Re-entrant calls are ignored.
     *
     * @param containerHandler optional — when non-null we call {@code sendContentUpdates()} after the result changed.
     */
    public static void afterCraftResultUpdated(class_3222 player, class_1731 resultInventory, class_1703 containerHandler) {
        // The depth check is what makes nested calls do nothing: anything triggered while the slot
        // is being rewritten returns here.
        if (player == null || resultInventory == null || isApplyingCraftPreview()) {
            return;
        }
        class_1799 out = resultInventory.method_5438(0);
        if (out == null || out.method_7960()) {
            return;
        }
        // Raise the depth before touching the slot, so writes made by applyVariantToCraftingResult
        // cannot start another pass.
        PREVIEW_DEPTH.set(PREVIEW_DEPTH.get() + 1);
        try {
            // When nothing is replaced, the slot still holds the same object that went to the
            // tagging and normalizing helpers, so this copy is what keeps the earlier state for
            // the comparison below.
            class_1799 before = out.method_7972();
            applyVariantToCraftingResult(player, resultInventory);
            class_1799 after = resultInventory.method_5438(0);
            // Updates are sent only when the stack really changed, so an unchanged preview costs
            // no extra sync.
            if (containerHandler != null && !class_1799.method_7973(before, after)) {
                containerHandler.method_7623();
            }
        } finally {
            // Removing the entry at depth zero, instead of storing 0, leaves no value behind on
            // pooled threads; a wrongly unbalanced depth below zero is also cleared.
            int d = PREVIEW_DEPTH.get() - 1;
            if (d <= 0) {
                PREVIEW_DEPTH.remove();
            } else {
                PREVIEW_DEPTH.set(d);
            }
        }
    }

    /**
     * Broad marker range checked before the narrower table and furnace ranges, for example 190000
     * passes and 190756 fails.
     */
    private static boolean isMarkedSquiddyCmd(int cmd) {
        return cmd >= 190000 && cmd < 190756;
    }

    /**
     * Upper bound is exclusive: 190100, 190101 and 190102 pass, while 190103 fails.
     */
    private static boolean isMarkedSquiddyCraftingTableCmd(int cmd) {
        return cmd >= 190100 && cmd < 190103;
    }

    /**
     * Upper bound is exclusive: 190500 through 190507 pass.
     */
    private static boolean isMarkedSquiddyFurnaceCmd(int cmd) {
        return cmd >= 190500 && cmd < 190508;
    }

    /** Mutates the live craft preview slot for {@code player}; no-op when the slot is empty or the stack is unchanged. */
    public static void applyVariantToCraftingResult(class_3222 player, class_1731 resultInventory) {
        class_1799 out = resultInventory.method_5438(0);
        if (out.method_7960()) {
            return;
        }
        class_1799 adjusted = adjustCraftingResultStack(player, out);
        if (adjusted != out) {
            resultInventory.method_5447(0, adjusted);
        }
    }

    /**
     * Applies the same preview reconciliation as {@link #applyVariantToCraftingResult} without mutating
     * an inventory.
     */
    public static class_1799 adjustCraftingResultStack(class_3222 player, class_1799 out) {
        if (out == null || out.method_7960()) {
            return out;
        }
        class_1799 adjusted = replaceVanillaToolOrBlockResultIfNeeded(player, out);
        adjusted = replaceSquiddyCraftingOrFurnaceResultIfNeeded(player, adjusted);
        if (adjusted.method_7960()) {
            return adjusted;
        }
        SquiddyVariantNbt.tagCraftPreviewIfSquiddy(adjusted, player);
        PolymerSquiddyStackNormalize.normalizeStackableSquiddyServerStack(adjusted);
        return adjusted;
    }

    private static class_1799 replaceVanillaToolOrBlockResultIfNeeded(class_3222 player, class_1799 out) {
        if (player == null || out == null || out.method_7960()) {
            return out;
        }
        // The registry id is turned into text so it can be compared with each tier's vanillaItemId
        // string.
        String outId = String.valueOf(class_7923.field_41178.method_10221(out.method_7909()));
        // Each tier branch ends in a return, so only the first tier whose vanilla id matches is
        // handled.
        for (SquiddySwordTier t : SquiddySwordTier.values()) {
            if (!t.vanillaItemId().equals(outId)) {
                continue;
            }
            // The selected key only decides whether to swap; the target id comes from the tier.
            // For example, pathSuffix "x" gives "squiddy_x_sword".
            String desired = AccountVariantService.INSTANCE.squiddySwordVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_" + t.pathSuffix() + "_sword")
            );
            // An id that is not registered resolves to null or to field_8162; either way the
            // vanilla result is kept.
            if (correct == null || correct.equals(class_1802.field_8162)) {
                return out;
            }
            if (out.method_31574(correct)) {
                return out;
            }
            // The count is kept, and the helper then copies traits from the vanilla stack onto the
            // new one.
            class_1799 squiddy = new class_1799(correct, out.method_7947());
            SquiddySwordCraftHelper.copySwordTraitsOnto(out, squiddy);
            return squiddy;
        }
        for (SquiddyAxeTier t : SquiddyAxeTier.values()) {
            if (!t.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE.squiddyAxeVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_" + t.pathSuffix() + "_axe")
            );
            if (correct == null || correct.equals(class_1802.field_8162)) {
                return out;
            }
            if (out.method_31574(correct)) {
                return out;
            }
            class_1799 squiddy = new class_1799(correct, out.method_7947());
            // Axes use the same trait-copying helper as swords.
            SquiddySwordCraftHelper.copySwordTraitsOnto(out, squiddy);
            return squiddy;
        }
        for (SquiddyPickaxeTier t : SquiddyPickaxeTier.values()) {
            if (!t.vanillaItemId().equals(outId)) {
                continue;
            }
            String desired = AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_" + t.pathSuffix() + "_pickaxe")
            );
            if (correct == null || correct.equals(class_1802.field_8162)) {
                return out;
            }
            if (out.method_31574(correct)) {
                return out;
            }
            class_1799 squiddy = new class_1799(correct, out.method_7947());
            SquiddySwordCraftHelper.copySwordTraitsOnto(out, squiddy);
            return squiddy;
        }
        // Here the selected key is part of the id, so "royal" looks up
        // "squiddy_crafting_table_royal". The replacement keeps only the item and the count.
        if (out.method_31574(class_1802.field_8465)) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
            );
            if (correct == null || correct.equals(class_1802.field_8162)) {
                return out;
            }
            if (out.method_31574(correct)) {
                return out;
            }
            return new class_1799(correct, out.method_7947());
        }
        // Same as the crafting table branch, but keyed by the furnace variant: "paper" looks up
        // "squiddy_furnace_paper".
        if (out.method_31574(class_1802.field_8732)) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            class_1792 correct = class_7923.field_41178.method_63535(
                FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
            );
            if (correct == null || correct.equals(class_1802.field_8162)) {
                return out;
            }
            if (out.method_31574(correct)) {
                return out;
            }
            return new class_1799(correct, out.method_7947());
        }
        return out;
    }

    /**
     * The second pass, also public. It re-keys vanilla tables and furnaces that carry squiddy
     * custom model data, and items that already belong to the squiddy table or furnace classes, to
     * the player's current variant. A stack with no model data reads as -1 and fails every range.
     */
    public static class_1799 replaceSquiddyCraftingOrFurnaceResultIfNeeded(class_3222 player, class_1799 out) {
        if (out.method_31574(class_1802.field_8465) || out.method_31574(class_1802.field_8732)) {
            int cmd = CustomModelDataCompat.get(out, -1);
            // A crafting table marked 190500 passes this check but fails the table range, so it
            // falls through to the class checks below.
            if (isMarkedSquiddyCmd(cmd)) {
                if (out.method_31574(class_1802.field_8465) && isMarkedSquiddyCraftingTableCmd(cmd)) {
                    String desired = AccountVariantService.INSTANCE.variantKey(player.method_5667(), player.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(
                        FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired)
                    );
                    if (correct == null || correct.equals(class_1802.field_8162)) {
                        return out;
                    }
                    if (out.method_31574(correct)) {
                        return out;
                    }
                    return new class_1799(correct, out.method_7947());
                }
                if (out.method_31574(class_1802.field_8732) && isMarkedSquiddyFurnaceCmd(cmd)) {
                    String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.method_5667(), player.method_5477().getString());
                    class_1792 correct = class_7923.field_41178.method_63535(
                        FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired)
                    );
                    if (correct == null || correct.equals(class_1802.field_8162)) {
                        return out;
                    }
                    if (out.method_31574(correct)) {
                        return out;
                    }
                    return new class_1799(correct, out.method_7947());
                }
            }
        }
        // A squiddy table of another variant becomes the current variant's item; one that already
        // matches is returned unchanged.
        if (out.method_7909() instanceof SquiddyCraftingTablePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.variantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_crafting_table_" + desired));
            if (correct == null || correct.equals(class_1802.field_8162)) {
                return out;
            }
            if (out.method_31574(correct)) {
                return out;
            }
            return new class_1799(correct, out.method_7947());
        }
        // Works the same way for squiddy furnaces, using the furnace variant key.
        if (out.method_7909() instanceof SquiddyFurnacePolymerBlockItem) {
            String desired = AccountVariantService.INSTANCE.squiddyFurnaceVariantKey(player.method_5667(), player.method_5477().getString());
            if (desired == null || desired.isBlank()) {
                return out;
            }
            class_1792 correct = class_7923.field_41178.method_63535(FabricIdentifiers.engineRegistryId("squiddy_furnace_" + desired));
            if (correct == null || correct.equals(class_1802.field_8162)) {
                return out;
            }
            if (out.method_31574(correct)) {
                return out;
            }
            return new class_1799(correct, out.method_7947());
        }
        return out;
    }
}
