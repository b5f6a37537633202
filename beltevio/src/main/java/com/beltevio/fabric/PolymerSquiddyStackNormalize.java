/*
 * Removes per-stack data from Squiddy stacks so that otherwise identical stacks carry no leftover
 * custom data, custom model data or polymer/Squiddy NBT keys. Both public entry points share two
 * helpers. tryRemoveDataComponent resolves a component type from a class and field name, then
 * calls whichever stack method accepts it. tryStripLegacyMergeNbt edits the legacy compound
 * through getNbt and setNbt, both looked up by name. Every lookup runs on each call and every
 * failure is swallowed, so where a name is missing that step does nothing and the stack stays as
 * it was.
 */
package com.beltevio.fabric;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Polymer-facing stack hygiene: strips custom data, custom model data and legacy merge NBT from Squiddy stacks.
 */
public final class PolymerSquiddyStackNormalize {

    private PolymerSquiddyStackNormalize() {}

    public static void normalizeStackableSquiddyServerStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        // Stacks reporting a method_7914 of 1 or less are left untouched; only stackable ones are
        // cleaned.
        if (stack.method_7914() <= 1) {
            return;
        }
        class_1792 item = stack.method_7909();
        // Only these three item classes are normalized; every other item returns before any
        // reflection runs.
        if (!(item instanceof SquiddyCraftingTablePolymerBlockItem)
                && !(item instanceof SquiddyFurnacePolymerBlockItem)
                && !(item instanceof PaintablePlankPolymerBlockItem)) {
            return;
        }
        // Each component is tried under both registry class names. A class that fails to load is
        // ignored inside the helper, so the extra call costs only a failed lookup.
        tryRemoveDataComponent(stack, "net.minecraft.component.DataComponentTypes", "CUSTOM_DATA");
        tryRemoveDataComponent(
                stack,
                "net.minecraft.core.component.DataComponents",
                "CUSTOM_DATA");

        tryRemoveDataComponent(stack, "net.minecraft.component.DataComponentTypes", "CUSTOM_MODEL_DATA");
        tryRemoveDataComponent(
                stack, "net.minecraft.core.component.DataComponents", "CUSTOM_MODEL_DATA");
        // On this version's intermediary names the lookups above find nothing, so the two
        // components are also cleared directly.
        stack.method_57379(class_9334.field_49628, null);
        stack.method_57379(class_9334.field_49637, null);

        // Runs last, after the components are cleared.
        tryStripLegacyMergeNbt(stack);
    }

    /**
     * Sanitizes a stack produced by polymer/virtual item hooks: copies the count from the original stack,
     * removes {@code CUSTOM_DATA} and strips legacy merge NBT.
     */
    public static void applyToPolymerBaseStack(@Nullable class_1799 baseStack, @Nullable class_1799 originalStack) {
        // A null base stack is ignored. A null original only skips the count copy, and the cleanup
        // below still runs. Unlike the stackable path, custom model data is left in place here.
        if (baseStack == null) {
            return;
        }
        // The count copy has its own try block, so a failure there does not stop the data removal
        // that follows.
        try {
            if (originalStack != null) {
                baseStack.method_7939(originalStack.method_7947());
            }
        } catch (Throwable ignored) {
        }
        tryRemoveDataComponent(baseStack, "net.minecraft.component.DataComponentTypes", "CUSTOM_DATA");
        tryRemoveDataComponent(
                baseStack,
                "net.minecraft.core.component.DataComponents",
                "CUSTOM_DATA");
        tryStripLegacyMergeNbt(baseStack);
    }

    /**
     * Drops {@code CustomModelData}, polymer-prefixed keys and the Squiddy tags from the legacy NBT compound,
     * clearing the NBT entirely if nothing is left.
     */
    private static void tryStripLegacyMergeNbt(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        try {
            // getNbt and setNbt are looked up by name on every call. Where the stack class has no
            // such methods, getMethod throws NoSuchMethodException and the whole strip is skipped.
            Method getNbt = class_1799.class.getMethod("getNbt");
            Method setNbt = class_1799.class.getMethod("setNbt", class_2487.class);
            class_2487 nbt = (class_2487) getNbt.invoke(stack);
            if (nbt == null || nbt.method_33133()) {
                return;
            }
            boolean changed = false;
            if (nbt.method_10545("CustomModelData")) {
                nbt.method_10551("CustomModelData");
                changed = true;
            }
            // Keys are copied into a new set first, so removing entries inside the loop does not
            // alter the collection being iterated.
            Set<String> keys = new HashSet<>(nbt.method_10541());
            for (String k : keys) {
                if (k == null) {
                    continue;
                }
                // This is a case-insensitive prefix test: "polymer:x", "PolymerData" and
                // "POLYMERfoo" all match, while "xpolymer" does not.
                if (k.regionMatches(true, 0, "polymer", 0, "polymer".length())) {
                    nbt.method_10551(k);
                    changed = true;
                }
            }
            if (nbt.method_10545("SquiddyFurDispLit")) {
                nbt.method_10551("SquiddyFurDispLit");
                changed = true;
            }
            if (nbt.method_10545("SquiddyVariant")) {
                nbt.method_10551("SquiddyVariant");
                changed = true;
            }
            if (!changed) {
                return;
            }
            // Removals are made on the compound that getNbt returned. setNbt is called with null
            // only when those removals leave method_33133 true; a compound with other keys
            // remaining keeps them.
            if (nbt.method_33133()) {
                setNbt.invoke(stack, (class_2487) null);
            }
        } catch (NoSuchMethodException ignored) {
        } catch (Throwable ignored) {
        }
    }

    /** First ComponentType class found under either mapping, or null. */
    private static Class<?> resolveComponentTypeClass() {
        // Candidates are tried in order and the first that loads wins. If neither loads the result
        // is null, and tryRemoveDataComponent then matches no method.
        for (String name : new String[] {
                "net.minecraft.component.ComponentType",
                "net.minecraft.core.component.ComponentType"
        }) {
            try {
                return Class.forName(name);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Reads the static field to get the type object, then scans the stack's public instance
     * methods that return void or class_1799. A one-argument method becomes a remove candidate. A
     * two-argument method with a non-primitive second parameter becomes a set candidate, later
     * called with null. Any failure leaves the stack unchanged.
     */
    private static void tryRemoveDataComponent(class_1799 stack, String registryClass, String fieldName) {
        if (stack == null) {
            return;
        }
        try {
            Class<?> reg = Class.forName(registryClass);
            Object type = reg.getField(fieldName).get(null);
            if (type == null) {
                return;
            }
            Class<?> compType = resolveComponentTypeClass();
            Method bestRemove = null;
            Method bestSetNull = null;
            for (Method method : stack.getClass().getMethods()) {
                if (Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                // params[0].isInstance(type) ensures the resolved type object can actually be
                // passed as the first argument.
                if (params.length == 1
                        && compType != null
                        && compType.isAssignableFrom(params[0])
                        && params[0].isInstance(type)) {
                    Class<?> rt = method.getReturnType();
                    if (rt == void.class || rt == class_1799.class) {
                        if (bestRemove == null || preferName(method.getName(), bestRemove.getName(), "remove")) {
                            bestRemove = method;
                        }
                    }
                } else if (params.length == 2
                        && compType != null
                        && compType.isAssignableFrom(params[0])
                        && params[0].isInstance(type)
                        && !params[1].isPrimitive()) {
                    Class<?> rt = method.getReturnType();
                    if (rt == void.class || rt == class_1799.class) {
                        if (bestSetNull == null || preferName(method.getName(), bestSetNull.getName(), "set")) {
                            bestSetNull = method;
                        }
                    }
                }
            }
            // A remove candidate wins. The set-with-null fallback is tried only when no remove
            // candidate was found.
            if (bestRemove != null) {
                bestRemove.invoke(stack, type);
                return;
            }
            if (bestSetNull != null) {
                bestSetNull.invoke(stack, type, null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true when candidate should replace current. A name containing want beats one without
     * it; otherwise the lexicographically smaller name wins. With want "remove", candidate
     * "remove" against current "method_57381" gives true. Candidate "setB" against current "setA"
     * gives false, since "setB" sorts after "setA". A null on either side with equal containment
     * gives false.
     */
    private static boolean preferName(String candidate, String current, String want) {
        boolean candidateHas = candidate != null && candidate.contains(want);
        boolean currentHas = current != null && current.contains(want);
        if (candidateHas != currentHas) {
            return candidateHas;
        }
        return candidate != null && current != null && candidate.compareTo(current) < 0;
    }
}
