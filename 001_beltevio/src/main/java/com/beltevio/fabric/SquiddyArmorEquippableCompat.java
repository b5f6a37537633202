package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmorSlot;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

/**
 * Thin reflection bridge that sets Mojang's {@code EquippableComponent} on a stack,
 * built for the given slot and equipment asset id.
 */
public final class SquiddyArmorEquippableCompat {

    private SquiddyArmorEquippableCompat() {}

    /**
     * Any null, empty stack or blank asset id leaves the stack unchanged.
     */
    public static void apply(class_1799 stack, SquiddyArmorSlot slot, String assetId) {
        if (stack == null || stack.method_7960() || slot == null || assetId == null || assetId.isBlank()) {
            return;
        }
        try {
            Class<?> equippableClass = Class.forName("net.minecraft.component.type.EquippableComponent");
            Class<?> builderClass = Class.forName("net.minecraft.component.type.EquippableComponent$Builder");
            Class<?> equipSlotClass = Class.forName("net.minecraft.entity.EquipmentSlot");
            Class<?> registryKeyClass = Class.forName("net.minecraft.registry.RegistryKey");
            Class<?> registryKeysClass = Class.forName("net.minecraft.registry.RegistryKeys");
            Class<?> componentTypeClass = Class.forName("net.minecraft.component.ComponentType");

            // Maps the Squiddy slot to the EquipmentSlot constant, e.g. HELMET to HEAD.
            Object mcSlot = equipSlotClass.getField(equipmentSlotField(slot)).get(null);
            Object builder = equippableClass.getMethod("builder", equipSlotClass).invoke(null, mcSlot);

            class_2960 id = FabricIdentifiers.parse(assetId);
            Object equipmentAssetRegistry = registryKeysClass.getField("EQUIPMENT_ASSET").get(null);
            // The registry key is built under EQUIPMENT_ASSET, so assetId must parse as an
            // identifier such as "namespace:path".
            Object assetKey = registryKeyClass.getMethod("of", equipmentAssetRegistry.getClass(), class_2960.class)
                    .invoke(null, equipmentAssetRegistry, id);

            // Try the builder's `model` method first, then fall back to `assetId`.
            try {
                builderClass.getMethod("model", registryKeyClass).invoke(builder, assetKey);
            } catch (NoSuchMethodException ignored) {
                builderClass.getMethod("assetId", registryKeyClass).invoke(builder, assetKey);
            }
            // The built component replaces any existing EQUIPPABLE on the stack via set.
            Object built = builderClass.getMethod("build").invoke(builder);

            Class<?> dataComponentTypes = Class.forName("net.minecraft.component.DataComponentTypes");
            Object equippableType = dataComponentTypes.getField("EQUIPPABLE").get(null);
            stack.getClass().getMethod("set", componentTypeClass, Object.class).invoke(stack, equippableType, built);
        } catch (Throwable ignored) {
            // Component API not available: leave the stack unchanged.
        }
    }

    private static String equipmentSlotField(SquiddyArmorSlot slot) {
        return switch (slot) {
            case HELMET -> "HEAD";
            case CHESTPLATE -> "CHEST";
            case LEGGINGS -> "LEGS";
            case BOOTS -> "FEET";
        };
    }
}
