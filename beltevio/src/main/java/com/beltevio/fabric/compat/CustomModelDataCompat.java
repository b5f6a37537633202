/*
 * Reads and writes a custom-model-data integer on a class_1799 stack purely through reflection, so
 * one build can run against runtime classes that differ in shape. with() and get() walk the same
 * ordered chain: static with/get methods on the optional Impl1215 and Impl1214 classes, the
 * four-list CustomModelDataComponent, the Impl1205 and Impl121213 classes, a generic component
 * built for DataComponentTypes.CUSTOM_MODEL_DATA, and finally an int stored under
 * "CustomModelData" in the stack's class_2487 compound. Each step catches every Throwable and
 * falls through, so a missing class or method only moves control to the next step. The only state
 * shared between calls is two cached capability Booleans; the helpers find the stack's set, get
 * and compound getters by name and parameter type at call time.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1799;
import net.minecraft.class_2487;

/**
 * Cross-version wrapper for Minecraft CustomModelData.
 *
 * Tries the version-specific impl classes first, then reflective access to
 * DataComponentTypes.CUSTOM_MODEL_DATA, and finally the item NBT "CustomModelData" int.
 *
 * IMPORTANT: This class intentionally uses reflection and may return safe defaults
 * if the running Minecraft version doesn't have DataComponentTypes.
 */
public final class CustomModelDataCompat {

    private static final boolean CMD_DIAGNOSTICS = false;

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private CustomModelDataCompat() {}

    /**
     * Cached result of {@link #has1215Impl()}: true when a 1.21.4/1.21.5 impl class is present
     * or the multi-channel CustomModelDataComponent is reachable via reflection.
     */
    private static final java.util.concurrent.atomic.AtomicReference<Boolean> HAS_1215_IMPL = new java.util.concurrent.atomic.AtomicReference<>(null);

    /**
     * The first call probes Impl1215, then Impl1214, then the multi-channel component, stopping at
     * the first that works; later calls return the cached answer without probing again.
     */
    public static boolean has1215Impl() {
        Boolean v = HAS_1215_IMPL.get();
        // Null means not probed yet; any stored Boolean, true or false, is final.
        if (v != null) return v;

        boolean ok = false;
        try {
            // Single-argument Class.forName also initializes the class, and catching Throwable
            // covers ClassNotFoundException as well as linkage or initializer errors.
            Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1215");
            ok = true;
        } catch (Throwable ignored) {
            // ignore
        }
        if (!ok) {
            try {
                Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1214");
                ok = true;
            } catch (Throwable ignored) {
                // ignore
            }
        }
        if (!ok) {
            // Reached only when neither Impl class could be loaded.
            ok = multiChannelCustomModelDataReflectionWorks();
        }

        // compareAndSet keeps whichever value was stored first if two threads probe at once; this
        // call still returns its own result.
        HAS_1215_IMPL.compareAndSet(null, ok);
        return ok;
    }

    /**
     * Null until the first probe; unlike HAS_1215_IMPL it is written with a plain volatile store,
     * so concurrent first callers may each probe and each write.
     */
    private static volatile Boolean multiChannelCmdReflectionOk;

    /**
     * True only when CustomModelDataComponent has a public constructor taking four List parameters
     * and DataComponentTypes has a public CUSTOM_MODEL_DATA field; a missing class, constructor or
     * field throws and is reported as false.
     */
    private static boolean multiChannelCustomModelDataReflectionWorks() {
        Boolean c = multiChannelCmdReflectionOk;
        if (c != null) return c;
        boolean ok = false;
        try {
            Class<?> compCls = Class.forName("net.minecraft.component.type.CustomModelDataComponent");
            // The returned constructor is discarded; the call only checks that it exists.
            compCls.getConstructor(List.class, List.class, List.class, List.class);
            Class<?> typesCls = Class.forName("net.minecraft.component.DataComponentTypes");
            typesCls.getField("CUSTOM_MODEL_DATA");
            ok = true;
        } catch (Throwable ignored) {
            ok = false;
        }
        multiChannelCmdReflectionOk = ok;
        return ok;
    }

    /**
     * Sets channel-0 numeric CMD by constructing the four-list CustomModelDataComponent
     * (floats list + other lists).
     */
    private static class_1799 trySetMultiChannelCustomModelData(class_1799 stack, int customModelData) {
        // with() already returns early for a null stack, so this guard matters only for other
        // callers.
        if (stack == null) return null;
        try {
            Class<?> typesCls = Class.forName("net.minecraft.component.DataComponentTypes");
            // Field.get(null) reads the static field value, which is the component type key later
            // passed to the stack's set method.
            Object cmdType = typesCls.getField("CUSTOM_MODEL_DATA").get(null);
            Class<?> compCls = Class.forName("net.minecraft.component.type.CustomModelDataComponent");
            Constructor<?> ctor = compCls.getConstructor(List.class, List.class, List.class, List.class);
            // Channel 0 is the float list: for 7 the component is ([7.0f], [], [], []); an int
            // cast to float is exact only up to 16777216 in magnitude, so 16777217 is stored as
            // 16777216.0f.
            Object comp = ctor.newInstance(
                    List.of((float) customModelData),
                    List.of(),
                    List.of(),
                    List.of()
            );
            // The setter is found by scanning class_1799 for a two-argument set whose parameters
            // accept this type and component.
            Object r = invokeItemStackSetReturn(stack, cmdType, comp);
            if (r instanceof class_1799 st) return st;
            // Any other result, such as the previous component a setter returns or the Boolean.TRUE
            // that tryInvokeSetReturn reports for void setters and null results, means the
            // component was set on this same stack in place.
            if (r != null) return stack;
            // A null result means no two-argument setter accepted this type and component, so the
            // caller moves on to the next strategy.
            return null;
        } catch (Throwable ignored) {
            // Any reflective failure, such as a missing class or a constructor that throws, yields
            // null so with() tries its next strategy.
            return null;
        }
    }

    /**
     * Read channel-0 CMD from the multi-channel component. Prefers the float list accessors
     * ({@code floats}, {@code getFloats}), then scans the other zero-arg public getters.
     */
    private static Integer tryGetMultiChannelCustomModelData(class_1799 stack) {
        // Null tells get() to keep going; it covers a null stack, a missing component class or
        // field, a stack without the component, and a component with no readable first value.
        if (stack == null) return null;
        try {
            Class<?> typesCls = Class.forName("net.minecraft.component.DataComponentTypes");
            Object cmdType = typesCls.getField("CUSTOM_MODEL_DATA").get(null);
            // Null here means either no matching get method or no component on the stack; both end
            // this strategy.
            Object comp = invokeItemStackGet(stack, cmdType);
            if (comp == null) return null;

            // These two names are tried first so that channel 0 comes from the float list before
            // any other list-typed getter is considered.
            for (String preferred : new String[]{"floats", "getFloats"}) {
                try {
                    Method m = comp.getClass().getMethod(preferred);
                    if (m.getParameterCount() == 0) {
                        // The value is decoded from element 0; a null decode, such as an empty
                        // float list, falls on to the next name and then to the general scan.
                        Integer r = cmdNumericFromAccessorReturn(m.invoke(comp));
                        if (r != null) return r;
                    }
                } catch (NoSuchMethodException ignored) {
                    // continue
                } catch (Throwable ignored) {
                    // continue
                }
            }

            // Scan zero-arg getters for the first numeric channel slot.
            for (Method m : comp.getClass().getMethods()) {
                // Setters and methods with arguments cannot be called without inputs, so only
                // zero-argument non-void methods are invoked.
                if (m.getParameterCount() != 0) continue;
                if (m.getReturnType() == void.class) continue;
                String n = m.getName();
                // The four Object methods are skipped without being invoked.
                if ("equals".equals(n) || "hashCode".equals(n) || "toString".equals(n)
                        || "getClass".equals(n)) {
                    continue;
                }
                Object v;
                try {
                    // A getter that throws is passed over rather than ending the scan.
                    v = m.invoke(comp);
                } catch (Throwable ignored) {
                    continue;
                }
                // getMethods() returns methods in no fixed order, so when several non-preferred
                // getters hold non-empty numeric lists, which one is read is not determined.
                Integer r = cmdNumericFromAccessorReturn(v);
                if (r != null) return r;
            }
            // The component exists but no accessor produced a number; get() moves on to the next
            // strategy.
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Decodes element 0 of a list-like value: a java.util.List directly, otherwise any object with
     * size() plus getFloat(int) or get(int); anything else yields null.
     */
    private static Integer cmdNumericFromAccessorReturn(Object v) {
        if (v == null) return null;
        // An empty list means the channel is unset, so null rather than 0 is returned.
        if (v instanceof List<?> l) {
            if (l.isEmpty()) return null;
            Object first = l.get(0);
            // Float-to-int casts truncate toward zero, so 3.9f gives 3 and -2.5f gives -2; NaN
            // gives 0 and values beyond the int range saturate.
            if (first instanceof Float f) return (int) f.floatValue();
            if (first instanceof Integer i) return i;
            if (first instanceof Number n) return n.intValue();
            return null;
        }
        // A non-List value without a public size() method, for example a plain array, throws here
        // and ends in null.
        try {
            Class<?> cls = v.getClass();
            Method sizeM = cls.getMethod("size");
            // invoke boxes the int result; the cast unboxes it, and a non-Integer result throws
            // ClassCastException, which is caught.
            int sz = (int) sizeM.invoke(v);
            if (sz <= 0) return null;
            Method getFloat = null;
            try {
                // getFloat(int) is tried before get(int) so a float-specialised list is read
                // through its own accessor.
                getFloat = cls.getMethod("getFloat", int.class);
            } catch (NoSuchMethodException ignored) {
                // not a FloatList; use get(int) below
            }
            if (getFloat != null) {
                Object fv = getFloat.invoke(v, 0);
                // A non-numeric getFloat result falls through to the get(int) attempt below.
                if (fv instanceof Float f) return (int) f.floatValue();
                if (fv instanceof Number n) return n.intValue();
            }
            // get(int) must exist on this path; its absence throws and the method returns null.
            Method get0 = cls.getMethod("get", int.class);
            Object elem = get0.invoke(v, 0);
            if (elem instanceof Float f) return (int) f.floatValue();
            if (elem instanceof Integer i) return i;
            if (elem instanceof Number n) return n.intValue();
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The result of with() is discarded, so the caller sees the value only on the passed stack
     * object; when a strategy returns a different class_1799 instance, that instance is lost.
     */
    public static void set(class_1799 stack, int customModelData) {
        with(stack, customModelData);
    }

    /**
     * Returns the stack that carries the value: the first strategy to return a class_1799 wins,
     * and the generic component path additionally writes the NBT int. A null stack returns null.
     */
    public static class_1799 with(class_1799 stack, int customModelData) {
        if (stack == null) return null;

        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1215");
            Method m = impl.getDeclaredMethod("with", class_1799.class, int.class);
            // canAccess(null) is the check for a static method; setAccessible can throw under
            // module access rules, which the Throwable catch absorbs.
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, stack, customModelData);
            // Any non-class_1799 result, including null, does not end the chain; the next strategy
            // runs on the same stack.
            if (r instanceof class_1799 st) return st;
        } catch (Throwable ignored) {
            // not on this classpath
        }
        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1214");
            Method m = impl.getDeclaredMethod("with", class_1799.class, int.class);
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, stack, customModelData);
            if (r instanceof class_1799 st) return st;
        } catch (Throwable ignored) {
            // not on this classpath; try the multi-channel float-list component next
        }

        // Reached only when neither Impl1215 nor Impl1214 returned a stack; a non-null result
        // means the component was applied.
        class_1799 multi = trySetMultiChannelCustomModelData(stack, customModelData);
        if (multi != null) return multi;

        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1205");
            Method m = impl.getDeclaredMethod("with", class_1799.class, int.class);
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, new Object[]{stack, customModelData});
            if (r instanceof class_1799 st) return st;
        } catch (Throwable ignored) {
            // not on this classpath
        }

        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl121213");
            Method m = impl.getDeclaredMethod("with", class_1799.class, int.class);
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, new Object[]{stack, customModelData});
            if (r instanceof class_1799 st) return st;
        } catch (Throwable ignored) {
            // not on this classpath
        }

        // Generic component path (DataComponentTypes.CUSTOM_MODEL_DATA)
        class_1799 out = stack;
        try {
            Class<?> dataComponentTypesClass = Class.forName("net.minecraft.component.DataComponentTypes");
            Object customModelDataType = dataComponentTypesClass.getField("CUSTOM_MODEL_DATA").get(null);

            // Best-effort: construct a CustomModelDataComponent for this version.
            // If it cannot be constructed, we still write nbt[CustomModelData] below.
            Object cmdComponent = newCustomModelDataComponent(customModelData);
            if (cmdComponent != null) {
                // A class_1799 result is adopted; Boolean false arises only if a matched set
                // method itself returns false; a null result means no setter matched; any other
                // object, such as a previous component, leaves out unchanged.
                Object r = invokeItemStackSetReturn(out, customModelDataType, cmdComponent);
                if (r instanceof class_1799 st) {
                    out = st;
                } else if (r instanceof Boolean b) {
                    if (!b) logSetDiagnosticsOnce(customModelDataType, cmdComponent);
                } else if (r == null) {
                    logSetDiagnosticsOnce(customModelDataType, cmdComponent);
                }
            }
        } catch (Throwable ignored) {
            // ignore (version-dependent)
        }

        // Also write the NBT CustomModelData int
        try {
            // create is true so a get-or-create getter may be used and the int can be stored even
            // when the stack had no compound yet; this runs even when the component step above
            // threw.
            class_2487 nbt = getStackNbt(out, true);
            if (nbt != null) {
                // The int goes into the compound of out, which may be a stack returned by the
                // setter rather than the input.
                nbt.method_10569("CustomModelData", customModelData);
            }
        } catch (Throwable ignored) {
            // ignore
        }

        // Equals the input stack unless the component setter returned another class_1799.
        return out;
    }

    /**
     * Same strategy order as with(); the first step yielding a number wins. Because the Impl get
     * methods receive defaultValue, an Impl that returns it ends the search without consulting
     * later steps.
     */
    public static int get(class_1799 stack, int defaultValue) {
        if (stack == null) return defaultValue;

        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1215");
            Method m = impl.getDeclaredMethod("get", class_1799.class, int.class);
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, stack, defaultValue);
            // Integer is tested before the broader Number case, which narrows, for example, a Long
            // with intValue.
            if (r instanceof Integer i) return i;
            if (r instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {
        }
        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1214");
            Method m = impl.getDeclaredMethod("get", class_1799.class, int.class);
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, stack, defaultValue);
            if (r instanceof Integer i) return i;
            if (r instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {}

        // Null means no readable multi-channel value, so the next strategy is tried.
        Integer mc = tryGetMultiChannelCustomModelData(stack);
        if (mc != null) return mc;

        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl1205");
            Method m = impl.getDeclaredMethod("get", class_1799.class, int.class);
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, new Object[]{stack, defaultValue});
            if (r instanceof Integer i) return i;
            if (r instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {
            // not on this classpath
        }

        try {
            Class<?> impl = Class.forName("com.beltevio.fabric.compat.CustomModelDataCompatImpl121213");
            Method m = impl.getDeclaredMethod("get", class_1799.class, int.class);
            if (!m.canAccess(null)) m.setAccessible(true);
            Object r = m.invoke(null, new Object[]{stack, defaultValue});
            if (r instanceof Integer i) return i;
            if (r instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {
            // not on this classpath
        }

        // Generic component path (DataComponentTypes.CUSTOM_MODEL_DATA)
        try {
            Class<?> dataComponentTypesClass = Class.forName("net.minecraft.component.DataComponentTypes");
            Object customModelDataType = dataComponentTypesClass.getField("CUSTOM_MODEL_DATA").get(null);

            // A null here returns defaultValue at once, so the NBT fallback below is reached on
            // this path only when DataComponentTypes or its field is missing or a later step
            // throws.
            Object comp = invokeItemStackGet(stack, customModelDataType);
            if (comp == null) return defaultValue;
            if (comp instanceof Number n) return n.intValue();

            // An Optional component is unwrapped; an empty one returns defaultValue.
            if (comp instanceof Optional<?> opt) {
                Object o = opt.orElse(null);
                if (o == null) return defaultValue;
                comp = o;
                if (comp instanceof Number n) return n.intValue();
            }

            // Many component implementations expose value() or similar.
            for (String name : new String[]{"value", "get", "getValue", "modelData", "customModelData"}) {
                try {
                    Method m = comp.getClass().getMethod(name);
                    if (m.getParameterCount() != 0) continue;
                    Class<?> rt = m.getReturnType();
                    // int and long are listed separately because Number.class.isAssignableFrom is
                    // false for primitive types.
                    if (rt == int.class || rt == long.class || rt == Integer.class || rt == Long.class || Number.class.isAssignableFrom(rt)) {
                        Object v = m.invoke(comp);
                        if (v instanceof Number nn) return nn.intValue();
                    }
                } catch (NoSuchMethodException ignored) {
                    // try next
                } catch (Throwable ignored) {
                    // try next
                }
            }

            // float[] or fastutil FloatList accessors
            for (Method m : comp.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                Class<?> rt = m.getReturnType();
                if (rt.isArray() && rt.getComponentType() == float.class) {
                    float[] a = (float[]) m.invoke(comp);
                    // Truncation applies, so a stored 12.7f reads as 12.
                    return (a != null && a.length > 0) ? (int) a[0] : defaultValue;
                }
                // The declared return type must be exactly this interface name; a getter declared
                // to return a concrete list class does not match here.
                if (rt.getName().equals("it.unimi.dsi.fastutil.floats.FloatList")) {
                    Object v = m.invoke(comp);
                    if (v == null) continue;
                    try {
                        Method size = v.getClass().getMethod("size");
                        int sz = (int) size.invoke(v);
                        if (sz <= 0) continue;
                        Method getFloat = v.getClass().getMethod("getFloat", int.class);
                        float f = (float) getFloat.invoke(v, 0);
                        return (int) f;
                    } catch (Throwable ignored) {
                        // try next
                    }
                }
            }

            // int[] or List accessors
            for (Method m : comp.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                Class<?> rt = m.getReturnType();
                if (rt.isArray() && rt.getComponentType() == int.class) {
                    int[] a = (int[]) m.invoke(comp);
                    return (a != null && a.length > 0) ? a[0] : defaultValue;
                }
                if (List.class.isAssignableFrom(rt)) {
                    Object v = m.invoke(comp);
                    if (v instanceof List<?> l && !l.isEmpty() && l.get(0) instanceof Number n) {
                        return n.intValue();
                    }
                }
            }

            // Fallback: any zero-arg int getter
            for (Method m : comp.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (m.getReturnType() == int.class) {
                    String n = m.getName().toLowerCase(Locale.ROOT);
                    if (n.contains("size") || n.contains("hash") || n.contains("ordinal")) continue;
                    // An exception from this invoke reaches the outer catch, which leads to the
                    // NBT fallback.
                    return (int) m.invoke(comp);
                }
            }
        } catch (Throwable ignored) {
            // ignore
        }

        // Legacy fallback: NBT-based CustomModelData
        try {
            // create is false so a read never adds a compound to the stack.
            class_2487 nbt = getStackNbt(stack, false);
            if (nbt == null) return defaultValue;
            // When method_10545 reports the key absent, defaultValue is returned without calling
            // the int reader.
            if (!nbt.method_10545("CustomModelData")) return defaultValue;
            return legacyNbtGetInt(nbt, "CustomModelData", defaultValue);
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    /**
     * The public pass filters by name so that unrelated compound getters are skipped; on a write the
     * declared pass accepts any parameterless compound getter, including private ones, and on a read
     * only the names the public pass takes.
     */
    private static class_2487 getStackNbt(class_1799 stack, boolean create) {
        // For example, getNbt passes both filters, while getOrCreateNbt (lowercased
        // "getorcreatenbt") passes only the write filter. In both passes the first matching getter
        // that returns a non-null compound wins; a null result continues the scan.
        if (stack == null) return null;
        try {
            for (Method m : class_1799.class.getMethods()) {
                if (m.getParameterCount() != 0) continue;
                // isAssignableFrom accepts getters declared to return class_2487 or any subtype.
                if (!class_2487.class.isAssignableFrom(m.getReturnType())) continue;
                String n = m.getName().toLowerCase(Locale.ROOT);
                // With create false only names containing "nbt" and not "create" qualify, so a
                // get-or-create method is not used on a read.
                if (!(create ? (n.contains("create") || n.contains("orcreate") || n.contains("nbt"))
                        : n.contains("nbt") && !n.contains("create"))) continue;
                Object r = m.invoke(stack);
                if (r instanceof class_2487 c) return c;
            }
            // Declared methods include private ones of class_1799 itself but not inherited ones; a
            // public method declared there can be tried a second time.
            for (Method m : class_1799.class.getDeclaredMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (!class_2487.class.isAssignableFrom(m.getReturnType())) continue;
                // Any other getter may be a get-or-create one, so a read keeps to the same names.
                String n = m.getName().toLowerCase(Locale.ROOT);
                if (!create && !(n.contains("nbt") && !n.contains("create"))) continue;
                // canAccess(stack) is the instance form of the access check; setAccessible
                // failures are caught by the outer handler and end the search with null.
                if (!m.canAccess(stack)) m.setAccessible(true);
                Object r = m.invoke(stack);
                if (r instanceof class_2487 c) return c;
            }
            // No getter produced a compound: with() then skips the NBT write and get() returns
            // defaultValue.
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The first set method that accepts both arguments and does not throw is taken; its result, or
     * TRUE for void or null, is returned. Null when nothing matched.
     */
    private static Object invokeItemStackSetReturn(class_1799 stack, Object type, Object component) {
        // A null argument yields null, which callers read as not set.
        if (stack == null || type == null || component == null) return null;
        try {
            // Public methods, inherited ones included, are scanned first; declared methods,
            // private ones included, second; the first non-null outcome stops both scans.
            for (Method m : class_1799.class.getMethods()) {
                Object r = tryInvokeSetReturn(m, stack, type, component);
                if (r != null) return r;
            }
            for (Method m : class_1799.class.getDeclaredMethods()) {
                Object r = tryInvokeSetReturn(m, stack, type, component);
                if (r != null) return r;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Void setters and null results are reported as Boolean.TRUE.
    private static Object tryInvokeSetReturn(Method m, class_1799 stack, Object type, Object component) {
        // For example, a setter that returns the previous component returns null when none was
        // present; that null becomes Boolean.TRUE, so the caller still sees a successful set.
        try {
            if (m.getParameterCount() != 2) return null;
            // Only set qualifies: getters with a fallback argument, such as getOrDefault, take the
            // same two arguments but set nothing.
            if (!"set".equals(m.getName())) return null;
            Class<?>[] p = m.getParameterTypes();
            // isInstance tests the runtime objects against the declared parameter types; it is
            // false for primitive parameter types, so such overloads never match.
            if (!p[0].isInstance(type)) return null;
            if (!p[1].isInstance(component)) return null;
            // A setAccessible failure falls into the catch and is treated as no match.
            if (!m.canAccess(stack)) m.setAccessible(true);
            Object r = m.invoke(stack, type, component);
            // Method.invoke returns null for void methods, so void is mapped to TRUE before the
            // null check.
            if (m.getReturnType() == void.class) return Boolean.TRUE;
            return r != null ? r : Boolean.TRUE;
        } catch (Throwable ignored) {
            // An exception from the setter, wrapped by invoke, also counts as no match, and the
            // scan proceeds to the next method.
            return null;
        }
    }

    /**
     * Mirrors invokeItemStackSetReturn: public methods, then declared ones, returning the first
     * non-null component and null when none qualifies.
     */
    private static Object invokeItemStackGet(class_1799 stack, Object type) {
        if (stack == null || type == null) return null;
        try {
            for (Method m : class_1799.class.getMethods()) {
                Object r = tryInvokeGet(m, stack, type);
                if (r != null) return r;
            }
            for (Method m : class_1799.class.getDeclaredMethods()) {
                Object r = tryInvokeGet(m, stack, type);
                if (r != null) return r;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only get taking the component type qualifies, since others such as remove or contains would
     * change the stack or answer a Boolean; a null result counts as no match, so the caller keeps
     * scanning.
     */
    private static Object tryInvokeGet(Method m, class_1799 stack, Object type) {
        try {
            if (m.getParameterCount() != 1) return null;
            if (!"get".equals(m.getName())) return null;
            // Excluded because a void result would always come back as null and could never be the
            // component.
            if (m.getReturnType() == void.class) return null;
            Class<?>[] p = m.getParameterTypes();
            if (!p[0].isInstance(type)) return null;
            if (!m.canAccess(stack)) m.setAccessible(true);
            // The component itself is returned; null keeps the caller scanning.
            return m.invoke(stack, type);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads an int through whatever getInt(String) the runtime compound class exposes, resolving
     * it on nbt.getClass(); any other return shape or any failure gives defaultValue.
     */
    private static int legacyNbtGetInt(class_2487 nbt, String key, int defaultValue) {
        if (nbt == null || key == null) return defaultValue;
        try {
            // getInt(String) may return an int, an Optional or an OptionalInt depending on the version.
            Method m = nbt.getClass().getMethod("getInt", String.class);
            Object v = m.invoke(nbt, key);
            // An int return arrives boxed as Integer from invoke.
            if (v instanceof Integer i) return i;
            if (v instanceof Number n) return n.intValue();
            // An empty Optional, or one holding a non-number, returns defaultValue.
            if (v instanceof Optional<?> opt) {
                Object o = opt.orElse(null);
                if (o instanceof Number n2) return n2.intValue();
                if (o instanceof Integer i2) return i2;
                return defaultValue;
            }
            // Some mappings return OptionalInt.
            if (v != null && v.getClass().getName().equals("java.util.OptionalInt")) {
                Method isPresent = v.getClass().getMethod("isPresent");
                boolean present = (boolean) isPresent.invoke(v);
                if (!present) return defaultValue;
                Method getAsInt = v.getClass().getMethod("getAsInt");
                // The cast unboxes the Integer that invoke returns.
                return (int) getAsInt.invoke(v);
            }
            return defaultValue;
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    /**
     * For each candidate class: build one-element fastutil int and float lists if possible, try
     * every declared constructor, then the static of(...) factories; the first object produced is
     * returned. getDeclaredConstructors() has no fixed order, so with several usable constructors
     * the one chosen is not determined.
     */
    private static Object newCustomModelDataComponent(int customModelData) {
        // Try both names across versions.
        String[] candidates = new String[]{
                "net.minecraft.component.type.CustomModelDataComponent",
                "net.minecraft.component.type.CustomModelData"
        };
        for (String name : candidates) {
            try {
                Class<?> c = Class.forName(name);
                logCmdConstructorsOnce(c);

                // Try fastutil lists for multi-channel components.
                Class<?> intListCls = null;
                // These stay null when fastutil is absent or list building fails; each later use
                // checks for null first.
                Class<?> intArrayListCls = null;
                Object oneIntList = null;
                Class<?> floatListCls = null;
                Class<?> floatArrayListCls = null;
                Object oneFloatList = null;
                try {
                    intListCls = Class.forName("it.unimi.dsi.fastutil.ints.IntList");
                    intArrayListCls = Class.forName("it.unimi.dsi.fastutil.ints.IntArrayList");
                    // Prefer a ctor that accepts an int[] seed.
                    try {
                        Constructor<?> ctor = intArrayListCls.getDeclaredConstructor(int[].class);
                        ctor.setAccessible(true);
                        // For 5 this builds an IntArrayList holding [5].
                        oneIntList = ctor.newInstance((Object) new int[]{ customModelData });
                    } catch (NoSuchMethodException ignored) {
                        // fallback: no-arg ctor + add(int)
                        Constructor<?> ctor = intArrayListCls.getDeclaredConstructor();
                        ctor.setAccessible(true);
                        Object l = ctor.newInstance();
                        try {
                            Method add = intArrayListCls.getMethod("add", int.class);
                            add.invoke(l, customModelData);
                        } catch (Throwable ignored2) {}
                        oneIntList = l;
                    }
                } catch (Throwable ignored) {
                    // fastutil not present or object reconstruction failed (will fallback to other strategies)
                }
                try {
                    floatListCls = Class.forName("it.unimi.dsi.fastutil.floats.FloatList");
                    floatArrayListCls = Class.forName("it.unimi.dsi.fastutil.floats.FloatArrayList");
                    try {
                        Constructor<?> ctor = floatArrayListCls.getDeclaredConstructor(float[].class);
                        ctor.setAccessible(true);
                        // For 5 this builds a FloatArrayList holding [5.0f].
                        oneFloatList = ctor.newInstance((Object) new float[]{ (float) customModelData });
                    } catch (NoSuchMethodException ignored) {
                        Constructor<?> ctor = floatArrayListCls.getDeclaredConstructor();
                        ctor.setAccessible(true);
                        Object l = ctor.newInstance();
                        try {
                            Method add = floatArrayListCls.getMethod("add", float.class);
                            add.invoke(l, (float) customModelData);
                        } catch (Throwable ignored2) {}
                        oneFloatList = l;
                    }
                } catch (Throwable ignored) {
                    // fastutil not present or object reconstruction failed (will fallback to other strategies)
                }

                // Find any constructor and try to populate "float-like" and "list-like" args.
                for (Constructor<?> ctor : c.getDeclaredConstructors()) {
                    // (int)
                    Class<?>[] p = ctor.getParameterTypes();
                    // One-argument constructors are matched in this order: int or Integer, int[],
                    // float[], any List type, then the fastutil list types. An exception from one
                    // of these newInstance calls is not caught per constructor, so it skips the
                    // rest of this class and moves to the next candidate name.
                    if (p.length == 1 && (p[0] == int.class || p[0] == Integer.class)) {
                        ctor.setAccessible(true);
                        return ctor.newInstance(customModelData);
                    }
                    // (int[])
                    if (p.length == 1 && p[0].isArray() && p[0].getComponentType() == int.class) {
                        ctor.setAccessible(true);
                        return ctor.newInstance((Object) new int[]{ customModelData });
                    }
                    // (float[])
                    if (p.length == 1 && p[0].isArray() && p[0].getComponentType() == float.class) {
                        ctor.setAccessible(true);
                        // The int is widened to float implicitly inside the array initializer.
                        return ctor.newInstance((Object) new float[]{ customModelData });
                    }
                    // (List<...>) single-value list
                    if (p.length == 1 && List.class.isAssignableFrom(p[0])) {
                        ctor.setAccessible(true);
                        // List.of boxes the value as Integer here, whereas the multi-argument path
                        // below supplies a Float.
                        return ctor.newInstance(List.of(customModelData));
                    }
                    // fastutil IntList
                    if (p.length == 1 && intListCls != null && p[0].isAssignableFrom(intListCls) && oneIntList != null) {
                        ctor.setAccessible(true);
                        return ctor.newInstance(oneIntList);
                    }
                    // fastutil FloatList
                    if (p.length == 1 && floatListCls != null && p[0].isAssignableFrom(floatListCls) && oneFloatList != null) {
                        ctor.setAccessible(true);
                        return ctor.newInstance(oneFloatList);
                    }
                    // Multi-arg: the value goes into the first slot, other collections stay empty.
                    if (p.length >= 2) {
                        Object[] args = new Object[p.length];
                        boolean ok = true;
                        for (int i = 0; i < p.length; i++) {
                            Class<?> t = p[i];
                            // Slot 0 receives the prepared float list; other float-list slots get
                            // a fresh empty FloatArrayList, falling back to the shared one-element
                            // list if none can be made.
                            if (floatListCls != null && t.isAssignableFrom(floatListCls)) {
                                if (i == 0) {
                                    args[i] = oneFloatList;
                                } else {
                                    try {
                                        Constructor<?> ec = floatArrayListCls != null
                                                ? floatArrayListCls.getDeclaredConstructor()
                                                : null;
                                        if (ec != null) {
                                            ec.setAccessible(true);
                                            args[i] = ec.newInstance();
                                        } else {
                                            args[i] = oneFloatList;
                                        }
                                    } catch (Throwable ignored) {
                                        args[i] = oneFloatList;
                                    }
                                }
                            } else if (intListCls != null && t.isAssignableFrom(intListCls)) {
                                // An int list takes the value in slot 0 only when no float list
                                // was built, so while a float list exists the value travels
                                // through the float channel and int lists stay empty.
                                if (i == 0 && oneFloatList == null
                                        && oneIntList != null) {
                                    args[i] = oneIntList;
                                } else {
                                    try {
                                        Constructor<?> ec = intArrayListCls != null
                                                ? intArrayListCls.getDeclaredConstructor()
                                                : null;
                                        if (ec != null) {
                                            ec.setAccessible(true);
                                            args[i] = ec.newInstance();
                                        } else {
                                            args[i] = oneIntList;
                                        }
                                    } catch (Throwable ignored) {
                                        args[i] = oneIntList;
                                    }
                                }
                            } else if (List.class.isAssignableFrom(t)) {
                                // A plain List slot 0 gets the value as a Float; other List slots
                                // are empty.
                                args[i] = i == 0 ? List.of((float) customModelData) : List.of();
                            } else if (t == boolean.class || t == Boolean.class) {
                                args[i] = false;
                            } else if (t.isArray() && t.getComponentType() == float.class) {
                                args[i] = i == 0 ? new float[]{ (float) customModelData } : new float[0];
                            } else if (t.isArray() && t.getComponentType() == int.class) {
                                // Like int lists, an int array carries the value only when no
                                // float list was built.
                                args[i] = i == 0 && oneFloatList == null
                                        ? new int[]{ customModelData } : new int[0];
                            } else if (t == String.class) {
                                args[i] = "";
                            } else {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            ctor.setAccessible(true);
                            try {
                                // A failure here is caught per constructor, so the loop tries the
                                // next one.
                                return ctor.newInstance(args);
                            } catch (Throwable ignored) {
                                // try next ctor
                            }
                        }
                    }
                }

                // Static factories
                try {
                    // Reached only when no constructor produced an instance. Factories are tried
                    // from scalar to list argument forms; a missing overload moves to the next,
                    // while a failing invoke leaves for the next candidate class.
                    Method of = c.getMethod("of", int.class);
                    return of.invoke(null, customModelData);
                } catch (NoSuchMethodException ignored) {}
                try {
                    Method of = c.getMethod("of", float.class);
                    return of.invoke(null, (float) customModelData);
                } catch (NoSuchMethodException ignored) {}
                try {
                    Method of = c.getMethod("of", int[].class);
                    return of.invoke(null, (Object) new int[]{ customModelData });
                } catch (NoSuchMethodException ignored) {}
                try {
                    Method of = c.getMethod("of", float[].class);
                    return of.invoke(null, (Object) new float[]{ (float) customModelData });
                } catch (NoSuchMethodException ignored) {}
                try {
                    Method of = c.getMethod("of", List.class);
                    // As in the one-argument List constructor, the element is boxed as Integer.
                    return of.invoke(null, List.of(customModelData));
                } catch (NoSuchMethodException ignored) {}
                // The fastutil factory forms are tried only when the matching list was built.
                if (intListCls != null && oneIntList != null) {
                    try {
                        Method of = c.getMethod("of", intListCls);
                        return of.invoke(null, oneIntList);
                    } catch (NoSuchMethodException ignored) {
                        // try of(FloatList) below
                    }
                }
                if (floatListCls != null && oneFloatList != null) {
                    try {
                        Method of = c.getMethod("of", floatListCls);
                        return of.invoke(null, oneFloatList);
                    } catch (NoSuchMethodException ignored) {
                        // try next candidate
                    }
                }
            } catch (Throwable ignored) {
                // try next candidate
            }
        }
        // Neither candidate class produced a component; with() then writes only the NBT int.
        return null;
    }

    private static void logSetDiagnosticsOnce(Object type, Object component) {}

    private static void logItemStackComponentMethodDiagnostics(Object type, Object component) {}

    private static void logCmdConstructorsOnce(Class<?> cmdCls) {}
}
