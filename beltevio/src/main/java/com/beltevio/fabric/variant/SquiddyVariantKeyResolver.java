package com.beltevio.fabric.variant;

import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.fabric.SquiddyArmorPolymerItem;
import com.beltevio.fabric.SquiddyVariantNbt;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * The variant key a viewer sees for a squiddy tool or armor stack: the viewer's equipped key where
 * they have one, else the stack's own. Never null, since it goes into model ids and lang keys.
 */
public final class SquiddyVariantKeyResolver {

    private SquiddyVariantKeyResolver() {
    }

    /**
     * With no viewer there is no account to consult, so the stack's own key is always used.
     */
    public static String resolveSwordVariantKey(class_1799 stack, @Nullable class_3222 viewer) {
        String key = viewer == null ? null
                : AccountVariantService.INSTANCE.squiddySwordVariantKey(viewer.method_5667(), viewer.method_5477().getString());
        // A blank key is how AccountVariantService reports nothing equipped, so the stack's own
        // key is used instead.
        return isBlank(key) ? SquiddyVariantNbt.squiddySwordVisualKey(stack) : key;
    }

    public static String resolveAxeVariantKey(class_1799 stack, @Nullable class_3222 viewer) {
        String key = viewer == null ? null
                : AccountVariantService.INSTANCE.squiddyAxeVariantKey(viewer.method_5667(), viewer.method_5477().getString());
        return isBlank(key) ? SquiddyVariantNbt.squiddyAxeVisualKey(stack) : key;
    }

    public static String resolvePickaxeVariantKey(class_1799 stack, @Nullable class_3222 viewer) {
        String key = viewer == null ? null
                : AccountVariantService.INSTANCE.squiddyPickaxeVariantKey(viewer.method_5667(), viewer.method_5477().getString());
        return isBlank(key) ? SquiddyVariantNbt.squiddyPickaxeVisualKey(stack) : key;
    }

    public static String resolveArmorVariantKey(class_1799 stack, @Nullable class_3222 viewer) {
        // Stays null for a missing viewer, a non-armor item or an unsupported tier, which all lead
        // to the stack's own key.
        String key = null;
        // Tiers without equipped variants keep the stack's own look, as the re-skin leaves them.
        if (viewer != null && stack.method_7909() instanceof SquiddyArmorPolymerItem armorItem
                && SquiddyArmor.supportsEquippedVariants(armorItem.getTier())) {
            key = AccountVariantService.INSTANCE.squiddyArmorVariantKey(
                    viewer.method_5667(), viewer.method_5477().getString(), armorItem.getSlot());
        }
        return isBlank(key) ? SquiddyVariantNbt.squiddyArmorVisualKey(stack) : key;
    }

    /**
     * An empty key and one made only of whitespace are both treated as nothing equipped.
     */
    private static boolean isBlank(String key) {
        return key == null || key.isBlank();
    }
}
