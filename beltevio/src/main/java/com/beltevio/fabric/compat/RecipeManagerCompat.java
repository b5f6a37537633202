package com.beltevio.fabric.compat;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_3956;

/**
 * Reflection shim for enumerating recipes by type.
 *
 * Tries, in order:
 * 1) public listAllOfType(class_3956)
 * 2) public getAllOfType(class_3956)
 * 3) public valuesByType(class_3956)
 * 4) any public non-void method with a single class_3956 parameter that returns non-null
 * 5) any declared method (walking up superclasses) with a single class_3956 parameter, returning
 *    neither void nor boolean, whose result is non-null and not an empty container
 *
 * Returns an Iterable of recipe wrappers. Falls back to empty iterable if nothing is found.
 */
public final class RecipeManagerCompat {
    private RecipeManagerCompat() {}

    /**
     * Each step runs only while the previous one yielded null, so a method that returns an empty
     * result still stops the search.
     */
    public static Iterable<?> listAllOfType(Object recipeManager, class_3956<?> type) {
        if (recipeManager == null || type == null) return Collections.emptyList();

        Object out = invokeList(recipeManager, "listAllOfType", type);
        if (out == null) out = invokeList(recipeManager, "getAllOfType", type);
        if (out == null) out = invokeList(recipeManager, "valuesByType", type);
        // This step accepts any non-null result, even an empty collection or a boolean; only the
        // declared-method step below rejects those.
        if (out == null) out = invokeAnyOneArgRecipeType(recipeManager, type);
        if (out == null) out = invokeDeclaredOneArgRecipeType(recipeManager, type);

        return normalize(out);
    }

    /**
     * Coerces Minecraft results (Collection, Map, array, Iterable, Stream, null) to Iterable.
     */
    public static Iterable<?> normalizeToIterable(Object out) {
        return normalize(out);
    }

    private static Object invokeDeclaredOneArgRecipeType(Object recipeManager, class_3956<?> type) {
        if (recipeManager == null || type == null) return null;
        Class<?> cls = recipeManager.getClass();
        // Declared methods are scanned up the superclass chain, so a non-public method on a parent
        // class can be found; Object itself is never scanned.
        while (cls != null && cls != Object.class) {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getParameterCount() != 1) continue;
                if (!class_3956.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                Class<?> rt = m.getReturnType();
                if (rt == void.class || rt == boolean.class) continue;
                try {
                    if (!m.canAccess(recipeManager)) m.setAccessible(true);
                    Object o = m.invoke(recipeManager, type);
                    // An empty collection, map or array is treated as a miss so that the search
                    // continues with other candidate methods.
                    if (o != null && !isClearlyEmptyRecipeContainer(o)) return o;
                } catch (Throwable ignored) {}
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    private static boolean isClearlyEmptyRecipeContainer(Object o) {
        if (o instanceof Collection<?> c) return c.isEmpty();
        if (o instanceof Map<?, ?> m) return m.isEmpty();
        if (o.getClass().isArray()) return Array.getLength(o) == 0;
        return false;
    }

    private static Object invokeList(Object rm, String name, class_3956<?> type) {
        try {
            // The lookup needs a public method whose parameter type is exactly class_3956; a
            // method taking a subtype is not found here.
            Method m = rm.getClass().getMethod(name, class_3956.class);
            return m.invoke(rm, type);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object invokeAnyOneArgRecipeType(Object rm, class_3956<?> type) {
        try {
            for (Method m : rm.getClass().getMethods()) {
                if (m.getParameterCount() != 1) continue;
                if (!class_3956.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                if (m.getReturnType() == void.class) continue;
                // An exception from any one invocation aborts the whole scan rather than skipping
                // to the next method.
                Object out = m.invoke(rm, type);
                if (out != null) return out;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static Iterable<?> normalize(Object out) {
        if (out == null) return Collections.emptyList();
        // Iterable is checked first, so Collection instances are returned here and the Collection
        // branch below is never reached.
        if (out instanceof Iterable<?> it) return it;
        if (out instanceof Map<?, ?> map) return map.values();
        // The stream is consumed into a list here, so the caller must not reuse it afterwards.
        if (out instanceof Stream<?> s) return s.toList();
        if (out instanceof Collection<?> c) return c;
        if (out.getClass().isArray()) {
            int n = Array.getLength(out);
            // Arrays are copied element by element through Array.get, which also covers primitive
            // arrays by boxing each value.
            List<Object> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(Array.get(out, i));
            return list;
        }
        // Unknown type; cannot enumerate. Return empty to be safe.
        return Collections.emptyList();
    }
}
