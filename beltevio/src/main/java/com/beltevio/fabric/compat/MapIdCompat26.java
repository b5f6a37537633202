/*
 * Reads and writes an item stack's map id across game versions whose map id component holds either
 * a plain number or a wrapper object, using reflection throughout so that missing classes or
 * methods never throw. Reads try the runtime component first (its type is resolved from a static
 * MAP_ID field, then fetched through a matching get method) and fall back to the legacy integer
 * "map" tag. Writes convert the input to an int, build the version's wrapper when one can be
 * constructed, set the component, read it back to confirm the id, then mirror the int into the
 * "map" tag. Every failure ends as null, -1 or false.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.item.ItemStack;

/**
 * Bridges map id value types across versions.
 *
 * In some mappings/versions {@code DataComponents.MAP_ID} stores an {@code int} or {@code Integer}.
 * In others it stores a {@code MapId} wrapper type. Map ids are stored in vanilla NBT
 * ({@code map} Int) and mirrored onto a matching runtime component value when possible.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class MapIdCompat26 {
    private MapIdCompat26() {
    }

    private static final AtomicBoolean LOGGED_SET_FAIL_ONCE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_GET_SHAPE_ONCE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_NEWVALUE_FAIL_ONCE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_SET_METHOD_SHAPE_ONCE = new AtomicBoolean(false);

    /**
     * Reads the runtime map id component value (if present) and returns whatever type it is, or null.
     */
    public static Object getRuntimeMapIdValue(ItemStack stack) {
        // A null or empty stack never carries a map id, so it returns early. Any reflective
        // failure below also yields null, which callers treat as "no runtime id".
        if (stack == null || stack.isEmpty()) return null;
        try {
            Object type = resolveMapIdType();
            if (type == null) return null;
            return invokeStackGet(stack, type);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Prefer the runtime component value. Fall back to legacy vanilla {@code map} NBT int.
     * Never reads {@code squiddymaps} here.
     */
    public static Object getRawMapIdValue(ItemStack stack) {
        // The runtime component wins whenever it is present. The tag path below only runs when the
        // component type cannot be resolved or the stack has no value for it.
        Object runtime = getRuntimeMapIdValue(stack);
        if (runtime != null) return runtime;
        // legacy: vanilla int stored in NBT
        try {
            // getTag is looked up by name. Where ItemStack has no such method, the exception is
            // caught and the method returns null.
            Object tag = stack.getClass().getMethod("getTag").invoke(stack);
            if (tag == null) return null;
            Object has = tag.getClass().getMethod("contains", String.class).invoke(tag, "map");
            // contains must come back as a Boolean true. Any other result, including a
            // non-Boolean, counts as "no map tag".
            if (!(has instanceof Boolean b) || !b) return null;
            Object mid = tag.getClass().getMethod("getInt", String.class).invoke(tag, "map");
            if (!(mid instanceof Number n)) return null;
            // The tag value is returned boxed as an Integer, so callers of this method may get
            // either a Number or a wrapper object.
            return n.intValue();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Returns the map id as an int best-effort. Prefers the runtime component value, then
     * falls back to vanilla {@code map} NBT Int.
     */
    public static int getAsInt(ItemStack stack) {
        // -1 means "no id". It is returned for a missing value and for any value that cannot be
        // turned into an int.
        Object raw = getRawMapIdValue(stack);
        if (raw == null) return -1;
        if (raw instanceof Number n) return n.intValue();
        try {
            // Well-known getter names are tried first and the first one that returns a Number
            // wins. A wrapper whose id() returns 12 yields 12 without the broader scan below.
            for (String mn : new String[] { "id", "value", "mapId" }) {
                try {
                    Method m = raw.getClass().getMethod(mn);
                    if (m.getParameterCount() != 0) continue;
                    if (m.getReturnType() != int.class && m.getReturnType() != Integer.class) continue;
                    Object v = m.invoke(raw);
                    if (v instanceof Number n) return n.intValue();
                } catch (Throwable ignored) {
                }
            }
            // Fallback that accepts the first public no-argument method returning int or Integer,
            // in whatever order getMethods reports. The first such method that yields a Number
            // decides the result.
            for (Method m : raw.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (m.getReturnType() != int.class && m.getReturnType() != Integer.class) continue;
                Object v = m.invoke(raw);
                if (v instanceof Number n) return n.intValue();
            }
            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Writes the runtime map component (when possible) and mirrors to vanilla {@code map} NBT int.
     */
    public static void set(ItemStack stack, Object rawMapIdValueOrInt) {
        // Nothing is written for a null or empty stack or a null value.
        if (stack == null || stack.isEmpty() || rawMapIdValueOrInt == null) return;
        boolean setOk = false;
        Object type = null;
        // A negative result means the input could not be read as an id. In that case no wrapper is
        // built and no retry is made.
        int persistedId = MapIdCompat26.toPersistedInt(rawMapIdValueOrInt);
        try {
            type = resolveMapIdType();
        } catch (Throwable ignored) {
        }
        Object valueToSet = rawMapIdValueOrInt;
        // A plain number is upgraded to the version's wrapper so that it fits a component typed as
        // a wrapper. For set(stack, 7), newMapIdValue(7) builds the carrier, and if nothing can be
        // built the raw 7 is passed on unchanged.
        if (persistedId >= 0) {
            Object built = newMapIdValue(persistedId);
            if (built != null) valueToSet = built;
        }
        if (type != null) {
            setOk = invokeStackSet(stack, type, valueToSet);
            // The written value is read back and compared by id. A set that reports success but
            // stores a different id is still retried once with a freshly built value.
            if (!setOk || !hasMatchingRuntimeMapId(stack, persistedId)) {
                if (persistedId >= 0) {
                    Object rebuilt = newMapIdValue(persistedId);
                    if (rebuilt != null) setOk = invokeStackSet(stack, type, rebuilt);
                }
            }
        }
        try {
            // The tag mirror uses the id of the value that was set. When that id cannot be read,
            // it falls back to whatever getAsInt now finds on the stack.
            int mid = MapIdCompat26.toPersistedInt(valueToSet);
            if (mid < 0) mid = getAsInt(stack);
            if (mid >= 0) {
                // getOrCreateTag and putInt are looked up by name. Where they do not exist, the
                // exception is caught and only the component write remains.
                Object tag = stack.getClass().getMethod("getOrCreateTag").invoke(stack);
                if (tag != null) {
                    tag.getClass().getMethod("putInt", String.class, int.class).invoke(tag, "map", mid);
                }
            }
        } catch (Throwable ignored) {
        }
        if (!setOk && LOGGED_SET_FAIL_ONCE.compareAndSet(false, true)) {
        }
    }

    private static boolean hasMatchingRuntimeMapId(ItemStack stack, int expectedId) {
        // With no expected id (negative), any present runtime value counts as a match.
        if (expectedId < 0) return getRuntimeMapIdValue(stack) != null;
        Object runtime = getRuntimeMapIdValue(stack);
        return runtime != null && MapIdCompat26.toPersistedInt(runtime) == expectedId;
    }

    // --- internals -----------------------------------------------------------------------

    private static Object resolveMapIdType() {
        // mojmap: net.minecraft.core.component.DataComponents.MAP_ID
        try {
            // The component type is the value of a public static field, so get(null) reads it
            // without an instance. The second class name is tried only if this lookup fails.
            Class<?> dc = Class.forName("net.minecraft.core.component.DataComponents");
            return dc.getField("MAP_ID").get(null);
        } catch (Throwable ignored) {
        }
        // alternative: DataComponentTypes.MAP_ID
        try {
            Class<?> dc = Class.forName("net.minecraft.core.component.DataComponentTypes");
            return dc.getField("MAP_ID").get(null);
        } catch (Throwable ignored) {
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object invokeStackGet(ItemStack stack, Object componentType) {
        try {
            // ItemStack.get(componentType), looked up by the type's runtime class
            Method m = stack.getClass().getMethod("get", componentType.getClass());
            return m.invoke(stack, componentType);
        } catch (Throwable ignored) {
        }
        try {
            // The fallback takes the first public one-argument get whose parameter type accepts
            // the component type instance.
            for (Method m : stack.getClass().getMethods()) {
                if (!m.getName().equals("get") || m.getParameterCount() != 1) continue;
                if (!m.getParameterTypes()[0].isInstance(componentType)) continue;
                return m.invoke(stack, componentType);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean invokeStackSet(ItemStack stack, Object componentType, Object value) {
        try {
            // Two-arg: set(componentType, value)
            for (Method m : stack.getClass().getMethods()) {
                if (!m.getName().equals("set")) continue;
                if (m.getParameterCount() != 2) continue;
                Class<?>[] p = m.getParameterTypes();
                if (!p[0].isInstance(componentType)) continue;
                if (LOGGED_SET_METHOD_SHAPE_ONCE.compareAndSet(false, true)) {
                }
                // An erased Object parameter takes anything except a raw number.
                if (p[1] == Object.class && value instanceof Number) {
                    continue;
                }
                // The value must fit the second parameter unless that parameter is Object. A
                // wrapper therefore cannot reach a set that expects a different wrapper class.
                if (value != null && !p[1].isInstance(value) && !p[1].isAssignableFrom(value.getClass())
                        && p[1] != Object.class) {
                    continue;
                }
                m.invoke(stack, componentType, value);
                return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Converts stored map id value (int, Integer, or wrapper) to a persisted int. */
    public static int toPersistedInt(Object rawMapId) {
        // Returns -1 for null and for values with no usable int getter. A Number input such as a
        // Long is narrowed with intValue.
        if (rawMapId == null) return -1;
        if (rawMapId instanceof Number n) return n.intValue();
        // Common wrapper getters
        try {
            // Same lookup order as getAsInt: named getters first, then the first int-returning
            // no-argument method found by getMethods.
            for (String mn : new String[] { "id", "value", "mapId" }) {
                try {
                    Method m = rawMapId.getClass().getMethod(mn);
                    if (m.getParameterCount() != 0) continue;
                    if (m.getReturnType() != int.class && m.getReturnType() != Integer.class) continue;
                    Object v = m.invoke(rawMapId);
                    if (v instanceof Number num) return num.intValue();
                } catch (Throwable ignored) {
                }
            }
            for (Method m : rawMapId.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (m.getReturnType() != int.class && m.getReturnType() != Integer.class) continue;
                Object v = m.invoke(rawMapId);
                if (v instanceof Number num) return num.intValue();
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /** Constructs a runtime map id component value from an int, or null. */
    public static Object fromPersistedInt(int id) {
        // Returns null for negative ids and whenever no carrier class or factory is usable.
        Object v = newMapIdValue(id);
        if (v == null && LOGGED_NEWVALUE_FAIL_ONCE.compareAndSet(false, true)) {
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Object newMapIdValue(int id) {
        // Negative ids never produce a wrapper. This lets set treat -1 as "keep the raw value".
        if (id < 0) return null;
        // Try common carrier types.
        String[] candidates = new String[] {
                "net.minecraft.world.level.saveddata.maps.MapId",
                "net.minecraft.world.item.component.MapId",
                "net.minecraft.world.item.component.MapIdComponent",
                "net.minecraft.component.type.MapIdComponent",
                "net.minecraft.component.type.MapId",
        };
        // Candidates are tried in order. A class that fails to load, or has no usable factory or
        // constructor, moves the search to the next name.
        for (String clsName : candidates) {
            try {
                Class<?> c = Class.forName(clsName);
                // any public static factory taking an int and returning the carrier type
                for (Method sm : c.getMethods()) {
                    if (!Modifier.isStatic(sm.getModifiers())) continue;
                    if (sm.getParameterCount() != 1) continue;
                    if (sm.getParameterTypes()[0] != int.class) continue;
                    if (!c.isAssignableFrom(sm.getReturnType())) continue;
                    try {
                        Object v = sm.invoke(null, id);
                        if (v != null) return v;
                    } catch (Throwable ignored) {
                    }
                }
                // constructor (int) or (long)
                try {
                    // An (int) constructor is tried before a (long) one. When both fail, the
                    // search moves on to the next candidate class.
                    return c.getConstructor(int.class).newInstance(id);
                } catch (Throwable ignored) {
                }
                try {
                    return c.getConstructor(long.class).newInstance((long) id);
                } catch (Throwable ignored) {
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
