package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyArmorSlot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;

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
            // The runtime's classes carry intermediary names: EquippableComponent and its Builder,
            // EquipmentSlot, RegistryKey, ComponentType.
            Class<?> equippableClass = Class.forName("net.minecraft.class_10192");
            Class<?> builderClass = Class.forName("net.minecraft.class_10192$class_10193");
            Class<?> equipSlotClass = Class.forName("net.minecraft.class_1304");
            Class<?> registryKeyClass = Class.forName("net.minecraft.class_5321");
            Class<?> componentTypeClass = Class.forName("net.minecraft.class_9331");

            // Maps the Squiddy slot to the EquipmentSlot constant, e.g. HELMET to HEAD.
            Object mcSlot = equipSlotClass.getField(equipmentSlotField(slot)).get(null);
            Object builder = methodOfTypes(equippableClass, builderClass, equipSlotClass).invoke(null, mcSlot);

            class_2960 id = FabricIdentifiers.parse(assetId);
            Object equipmentAssetRegistry = registryKeyClass.getMethod("method_29180", class_2960.class)
                    .invoke(null, FabricIdentifiers.parse("minecraft:equipment_asset"));
            // The registry key is built under EQUIPMENT_ASSET, so assetId must parse as an
            // identifier such as "namespace:path".
            Object assetKey = registryKeyClass.getMethod("method_29179", equipmentAssetRegistry.getClass(), class_2960.class)
                    .invoke(null, equipmentAssetRegistry, id);

            // The builder's model method is its one method taking a registry key.
            methodOfTypes(builderClass, builderClass, registryKeyClass).invoke(builder, assetKey);
            // The built component replaces any existing EQUIPPABLE on the stack via set.
            Object built = methodOfTypes(builderClass, equippableClass).invoke(builder);

            // EQUIPPABLE is the data component type whose value type is EquippableComponent.
            Object equippableType = null;
            for (Field f : Class.forName("net.minecraft.class_9334").getFields()) {
                if (f.getGenericType() instanceof ParameterizedType t && t.getActualTypeArguments()[0] == equippableClass) {
                    equippableType = f.get(null);
                }
            }
            stack.getClass().getMethod("method_57379", componentTypeClass, Object.class).invoke(stack, equippableType, built);
        } catch (Throwable ignored) {
            // Component API not available: leave the stack unchanged.
        }
    }

    private static String equipmentSlotField(SquiddyArmorSlot slot) {
        return switch (slot) {
            case HELMET -> "field_6169";
            case CHESTPLATE -> "field_6174";
            case LEGGINGS -> "field_6172";
            case BOOTS -> "field_6166";
        };
    }

    /** The public method of {@code owner} that takes {@code params} and returns {@code returns}. */
    private static Method methodOfTypes(Class<?> owner, Class<?> returns, Class<?>... params) throws NoSuchMethodException {
        for (Method m : owner.getMethods()) {
            if (m.getReturnType() == returns && Arrays.equals(m.getParameterTypes(), params)) {
                return m;
            }
        }
        throw new NoSuchMethodException(owner.getName());
    }
}
