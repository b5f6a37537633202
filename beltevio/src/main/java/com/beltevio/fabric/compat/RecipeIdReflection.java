package com.beltevio.fabric.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * Best-effort extraction of class_2960 from arbitrary recipe objects across various namings and shapes.
 * Handles common cases:
 * <ul>
 *   <li>Objects that already are a class_2960</li>
 *   <li>Map.Entry whose key is a class_2960</li>
 *   <li>Record components of type class_2960 or Optional</li>
 *   <li>Methods id(), getId(), recipeId() or any no-arg method returning class_2960</li>
 *   <li>No-arg methods returning RegistryKey/ResourceKey-like objects, searched recursively</li>
 *   <li>toString() output containing a namespace:path id</li>
 *   <li>Declared fields of type class_2960</li>
 *   <li>Wrapped values via method value()</li>
 * </ul>
 */
public final class RecipeIdReflection {
    private RecipeIdReflection() {}

    /**
     * Try to extract a class_2960 from the provided object.
     */
    public static class_2960 tryExtractRecipeId(Object obj) {
        if (obj == null) return null;
        // Direct
        if (obj instanceof class_2960 id) return id;
        // Map.Entry<class_2960,?>
        if (obj instanceof Map.Entry<?,?> e) {
            Object k = e.getKey();
            if (k instanceof class_2960 id) return id;
        }

        // Common preferred methods
        class_2960 id = invokeIdMethod(obj, "id");
        if (id != null) return id;
        id = invokeIdMethod(obj, "getId");
        if (id != null) return id;
        id = invokeIdMethod(obj, "recipeId");
        if (id != null) return id;

        // Records with components
        id = tryRecordComponents(obj);
        if (id != null) return id;

        // toString() heuristics (e.g. "[registry / namespace:path]" or any namespace:path in the text)
        id = tryParseIdFromToString(obj);
        if (id != null) return id;

        // Public methods: any no-arg method returning class_2960, Optional<class_2960>, or RegistryKey/ResourceKey
        try {
            // Any exception in this loop, including one thrown by an invoked method, abandons the
            // rest of the public-method scan and moves on to declared methods.
            for (Method m : obj.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (m.getReturnType() == class_2960.class) {
                    Object v = m.invoke(obj);
                    if (v instanceof class_2960 rid) return rid;
                }
                if (Optional.class.isAssignableFrom(m.getReturnType())) {
                    Object v = m.invoke(obj);
                    if (v instanceof Optional<?> o && o.isPresent() && o.get() instanceof class_2960 rid) return rid;
                }
                if (m.getReturnType() != null && isKeyLikeType(m.getReturnType())) {
                    Object v = m.invoke(obj);
                    // Recursion only follows key-like return types, which keeps the search from
                    // walking an arbitrary object graph.
                    var rid = tryExtractRecipeId(v);
                    if (rid != null) return rid;
                }
            }
        } catch (Throwable ignored) {}

        // Declared methods, including non-public ones
        try {
            for (Method m : obj.getClass().getDeclaredMethods()) {
                if (m.getParameterCount() != 0) continue;
                // A static method holds no id of this object, and canAccess(obj) would throw for it.
                if (Modifier.isStatic(m.getModifiers())) continue;
                // Non-public methods are forced accessible; on a module that refuses this, the
                // exception ends this scan silently.
                if (!m.canAccess(obj)) m.setAccessible(true);
                if (m.getReturnType() == class_2960.class) {
                    Object v = m.invoke(obj);
                    if (v instanceof class_2960 rid) return rid;
                }
                if (Optional.class.isAssignableFrom(m.getReturnType())) {
                    Object v = m.invoke(obj);
                    if (v instanceof Optional<?> o && o.isPresent() && o.get() instanceof class_2960 rid) return rid;
                }
                if (m.getReturnType() != null && isKeyLikeType(m.getReturnType())) {
                    Object v = m.invoke(obj);
                    var rid = tryExtractRecipeId(v);
                    if (rid != null) return rid;
                }
            }
        } catch (Throwable ignored) {}

        // Declared fields of type class_2960
        id = tryFields(obj);
        if (id != null) return id;

        // Wrapped values: try value()
        Object inner = tryInvokeNoArg(obj, "value");
        // The identity check stops value() returning the receiver itself from recursing forever; a
        // longer cycle through value() is not guarded.
        if (inner != null && inner != obj) {
            id = tryExtractRecipeId(inner);
            if (id != null) return id;
        }

        return null;
    }

    private static class_2960 invokeIdMethod(Object obj, String methodName) {
        try {
            Method m;
            try {
                m = obj.getClass().getMethod(methodName);
            } catch (Throwable ignored) {
                // getMethod sees only public methods, including inherited ones; getDeclaredMethod
                // is the fallback for non-public ones on the concrete class only.
                m = obj.getClass().getDeclaredMethod(methodName);
                if (!m.canAccess(obj)) m.setAccessible(true);
            }
            // Both lookups take no parameter types, so this check cannot fail; it is kept as a
            // guard.
            if (m.getParameterCount() != 0) return null;
            Object v = m.invoke(obj);
            return v instanceof class_2960 id ? id : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object tryInvokeNoArg(Object obj, String methodName) {
        try {
            Method m;
            try {
                m = obj.getClass().getMethod(methodName);
            } catch (Throwable ignored) {
                m = obj.getClass().getDeclaredMethod(methodName);
                if (!m.canAccess(obj)) m.setAccessible(true);
            }
            if (m.getParameterCount() != 0) return null;
            return m.invoke(obj);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static class_2960 tryFields(Object obj) {
        try {
            // Only instance fields declared on the concrete class are scanned, not inherited ones or
            // static constants, and the first non-null one wins.
            for (Field f : obj.getClass().getDeclaredFields()) {
                if (f.getType() == class_2960.class && !Modifier.isStatic(f.getModifiers())) {
                    if (!f.canAccess(obj)) f.setAccessible(true);
                    Object v = f.get(obj);
                    if (v instanceof class_2960 id) return id;
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static class_2960 tryRecordComponents(Object obj) {
        try {
            Class<?> c = obj.getClass();
            if (!c.isRecord()) return null;
            RecordComponent[] comps = c.getRecordComponents();
            if (comps == null) return null;
            for (RecordComponent rc : comps) {
                // Optional components are matched by exact type, so a component typed as a
                // subclass or interface is skipped.
                if (rc.getType() == class_2960.class || rc.getType() == Optional.class) {
                    Method acc = rc.getAccessor();
                    if (acc == null) continue;
                    if (!acc.canAccess(obj)) acc.setAccessible(true);
                    Object v = acc.invoke(obj);
                    if (v instanceof class_2960 id) return id;
                    if (v instanceof Optional<?> o && o.isPresent() && o.get() instanceof class_2960 id) return id;
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Matching is by substring of the runtime class name, so any class whose name contains either
     * word counts, including unrelated ones.
     */
    private static boolean isKeyLikeType(Class<?> c) {
        if (c == null) return false;
        String n = c.getName();
        return n.contains("RegistryKey") || n.contains("ResourceKey");
    }

    private static class_2960 tryParseIdFromToString(Object obj) {
        if (obj == null) return null;
        try {
            String s = String.valueOf(obj);
            // Pattern 1: registry / <identifier>
            int slash = s.indexOf(" / ");
            // For text like "[registry / ns:path]", start skips the three characters of " / ", and
            // end stops at the closing bracket or the string end.
            if (slash >= 0) {
                int start = slash + 3;
                int end = s.indexOf(']', start);
                if (end < 0) end = s.length();
                String candidate = s.substring(start, end).trim();
                class_2960 id = class_2960.method_12829(candidate);
                if (id != null) return id;
            }
            // Pattern 2: generic namespace:path located somewhere in the string
            int colon = s.indexOf(':');
            if (colon > 0) {
                int from = colon - 1;
                while (from >= 0) {
                    char ch = s.charAt(from);
                    // The namespace scan stops at '/', while the path scan below allows it,
                    // matching the namespace:path shape where only the path may hold slashes.
                    if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.') { from--; continue; }
                    break;
                }
                int to = colon + 1;
                while (to < s.length()) {
                    char ch = s.charAt(to);
                    if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.' || ch == '/') { to++; continue; }
                    break;
                }
                String candidate = s.substring(from + 1, to).trim();
                class_2960 id = class_2960.method_12829(candidate);
                if (id != null) return id;
            }
        } catch (Throwable ignored) {}
        return null;
    }
}
