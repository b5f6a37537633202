/*
 * Turns a Polymer model request into an integer custom-model-data value without linking against
 * any particular Polymer API. requestCustomModelData checks its inputs, invokeRequestModel tries
 * receivers in a fixed order (a static requestModel on PolymerResourcePackUtils, then its
 * getInstance result, then ResourcePackCreator.getInstance), and extractCmdValue converts whatever
 * comes back. Every failure path ends in -1, so callers only need to test for a negative result.
 */
package com.beltevio.fabric;

import net.minecraft.class_1792;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a custom-model-data value for Polymer virtual blocks across Polymer versions
 * by reflectively calling a requestModel(Item, Identifier) method.
 */
final class PolymerModelRequests {

    private PolymerModelRequests() {
    }

    static int requestCustomModelData(class_1792 vanillaDisguise, class_2960 modelId) {
        if (vanillaDisguise == null || modelId == null)
            return -1;

        // Any Throwable, including ClassNotFoundException when the Polymer resource-pack classes
        // are absent, is turned into -1.
        try {
            return extractCmdValue(invokeRequestModel(vanillaDisguise, modelId));
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Returns the first non-null result. A null from one receiver moves on to the next, and null
     * from all three means no model was obtained. If PolymerResourcePackUtils itself is missing,
     * Class.forName throws out to the caller's catch.
     */
    private static Object invokeRequestModel(class_1792 item, class_2960 modelId) throws Throwable {
        Class<?> utils = Class.forName("eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils");

        // Static overloads first
        Object fromStatic = tryInvokeRequestModelOn(null, utils, item, modelId, true);
        if (fromStatic != null)
            return fromStatic;

        // Instance-based:
        // 1) Try PolymerResourcePackUtils.getInstance() if it exists.
        Object instance = tryGetPackUtilsInstance(utils);
        if (instance != null) {
            Object fromInst = tryInvokeRequestModelOn(instance, instance.getClass(), item, modelId, false);
            if (fromInst != null)
                return fromInst;
        }

        // 2) Try ResourcePackCreator.getInstance().
        try {
            Class<?> creatorCls = Class.forName("eu.pb4.polymer.resourcepack.api.ResourcePackCreator");
            java.lang.reflect.Method getInst = creatorCls.getMethod("getInstance");
            Object creator = getInst.invoke(null);
            // A null creator ends the search with null.
            if (creator == null)
                return null;

            Object fromCreator = tryInvokeRequestModelOn(creator, creator.getClass(), item, modelId, false);
            if (fromCreator != null)
                return fromCreator;
        } catch (Throwable ignored) {
        }

        return null;
    }

    @Nullable
    private static Object tryGetPackUtilsInstance(Class<?> utils) {
        try {
            java.lang.reflect.Method get = utils.getMethod("getInstance");
            if (!java.lang.reflect.Modifier.isStatic(get.getModifiers()))
                return null;
            return get.invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private static Object tryInvokeRequestModelOn(Object receiver, Class<?> clazz, class_1792 item, class_2960 modelId, boolean staticOnly) {
        try {
            for (java.lang.reflect.Method m : clazz.getMethods()) {
                if (!"requestModel".equals(m.getName()) || m.getParameterCount() != 2)
                    continue;

                boolean isStatic = java.lang.reflect.Modifier.isStatic(m.getModifiers());
                if (staticOnly != isStatic)
                    continue;

                Class<?>[] p = m.getParameterTypes();
                if (!p[0].isAssignableFrom(item.getClass()))
                    continue;
                if (!p[1].isAssignableFrom(modelId.getClass()))
                    continue;

                try {
                    return m.invoke(receiver, item, modelId);
                } catch (Throwable ignored) {
                    // try next overload
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Best-effort extraction of the integer custom model data (cmd) from Polymer's ModelData return value.
     * This intentionally avoids compile-time dependency on a specific Polymer ModelData type.
     */
    private static int extractCmdValue(Object modelData) {
        if (modelData == null)
            return -1;

        if (modelData instanceof Number n)
            return n.intValue();

        // Look for common no-arg accessors.
        for (String name : new String[] { "value", "cmd", "customModelData", "asInt", "intValue", "modelData" }) {
            try {
                java.lang.reflect.Method m = modelData.getClass().getMethod(name);
                if (m.getParameterCount() != 0)
                    continue;
                Object v = m.invoke(modelData);
                if (v instanceof Number num)
                    return num.intValue();
            } catch (Throwable ignored) {
            }
        }

        return -1;
    }
}
