/*
 * Attaches a block registry key, built from an id, to a block settings object through a setter
 * found by reflection, and returns the settings unchanged whenever that cannot be done. withId
 * finds the setter on first use via resolveRegistryKeySetter, keeps it in a shared volatile field
 * and invokes it with the key.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Applies a stable Minecraft {@link class_2960} id to {@link class_4970.class_2251} across versions.
 * <p>
 * The registry key setter is located reflectively; if none exists the settings are returned unchanged.
 */
public final class BlockSettingsCompat {

    /**
     * Stays null while no setter is found, so later calls run the scan again.
     */
    private static volatile Method settingsRegistryKeyMethod;

    private BlockSettingsCompat() {
    }

    /**
     * Returns the first non-static one-argument method in the class chain that takes class_5321
     * and returns a settings type, made accessible, or null if there is none.
     */
    private static Method resolveRegistryKeySetter() {
        for (Class<?> c = class_4970.class_2251.class; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                if (method.getParameterCount() != 1) {
                    continue;
                }
                if (method.getParameterTypes()[0] != class_5321.class) {
                    continue;
                }
                if (!class_4970.class_2251.class.isAssignableFrom(method.getReturnType())) {
                    continue;
                }
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    public static class_4970.class_2251 withId(class_4970.class_2251 settings, class_2960 id) {
        if (settings == null || id == null) {
            return settings;
        }
        try {
            Method m = settingsRegistryKeyMethod;
            if (m == null) {
                m = resolveRegistryKeySetter();
                settingsRegistryKeyMethod = m;
            }
            if (m == null) {
                return settings;
            }
            class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, id);
            Object out = m.invoke(settings, key);
            if (out instanceof class_4970.class_2251 result) {
                return result;
            }
            // A null result keeps the input; any other non-settings result fails the cast, and the
            // catch then returns the input.
            return out != null ? (class_4970.class_2251) out : settings;
        } catch (Throwable ignored) {
            return settings;
        }
    }
}
