/*
 * Writes and reads the custom_model_data item component through reflection, so the shapes of the
 * component class's constructors and accessors are found at run time. set resolves the component
 * type and class. It has buildCmdObject try a series of constructors and static factories until
 * one yields an object whose floats or ints list carries the id. It then calls the stack's
 * matching set overload and confirms the write through readBack. get reads the component and scans
 * its floats list, then its ints list, for the first non-zero entry. Failures are swallowed and
 * end in a silent diagnostics hook or the caller's fallback.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/**
 * Reflection helpers for reading and writing {@code minecraft:custom_model_data}.
 *
 * These helpers:
 * - look up the CustomModelData class and the component type reflectively,
 * - try the known constructor and factory shapes until one carries the value,
 * - write to stack with {@code ItemStack#set(DataComponentType, Object)}.
 */
public final class CustomModelDataCompat26 {
    private CustomModelDataCompat26() {}

    // Log-once flags
    private static final AtomicBoolean LOGGED_FAIL_ONCE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_SUCCESS_SHAPE_ONCE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_FIRST_SET_ONCE = new AtomicBoolean(false);
    /**
     * Shared by set and readBack: whichever path reaches its compareAndSet first flips it, and no
     * later call from either path passes that check.
     */
    private static final AtomicBoolean LOGGED_METHOD_DIAG_ONCE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_EARLY_RETURN_ONCE = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_CMD_SHAPE_DIAG_ONCE = new AtomicBoolean(false);

    /** Write minecraft:custom_model_data for the given id. */
    public static void set(ItemStack stack, int cmd) {
        // A null stack is a silent no-op; nothing is logged.
        if (stack == null) return;
        try {
            // The class and the CUSTOM_MODEL_DATA field are resolved by name, so a missing class
            // or field throws and lands in the final catch, which reports the failure with a null
            // class.
            Class<?> dataComponents = Class.forName("net.minecraft.core.component.DataComponents");
            Object type = dataComponents.getField("CUSTOM_MODEL_DATA").get(null);
            if (type == null) return;

            Class<?> cmdCls = Class.forName("net.minecraft.world.item.component.CustomModelData");
            // Null here means every constructor and factory attempt failed, or the class exposed
            // none of the known shapes.
            Object cmdObj = buildCmdObject(cmdCls, cmd);

            // If class exists but shape is unfamiliar, log once and exit.
            if (cmdObj == null) {
                logCmdShapeOnce(cmdCls);
                return;
            }

            boolean invoked = false;
            // getMethods lists public methods, inherited ones included; the first two-argument set
            // whose parameters accept the type and the built object is used.
            for (var m : stack.getClass().getMethods()) {
                if (!m.getName().equals("set")) continue;
                var p = m.getParameterTypes();
                // The second check uses the built object's runtime class, so an erased Object
                // parameter accepts any candidate.
                if (p.length == 2 && p[0].isInstance(type) && p[1].isAssignableFrom(cmdObj.getClass())) {
                    m.invoke(stack, type, cmdObj);
                    invoked = true;

                    // verify read-back (must not be null)
                    Object read = readBack(stack, type);
                    if (read == null) {
                        logFailOnce(stack, cmdCls, cmd);
                        return;
                    }

                    logSuccessShapeOnce(cmdObj, read);
                    return;
                }
            }

            // Reached only when no overload matched, because a match always returns; the block
            // claims the shared LOGGED_METHOD_DIAG_ONCE flag without recording anything.
            if (!invoked) {
                // no matching set(type, obj) overload
                if (LOGGED_METHOD_DIAG_ONCE.compareAndSet(false, true)) {
                }
            }
        } catch (Throwable ignored) {
            // Catches failed reflective lookups, invocation errors and anything thrown by the
            // stack's own set.
            logFailOnce(stack, null, cmd);
        }
    }

    /**
     * Read minecraft:custom_model_data as an int.
     * Returns fallback if component missing/unreadable.
     */
    public static int get(ItemStack stack, int fallback) {
        if (stack == null) return fallback;
        try {
            // Unlike set, this resolves the component type with a direct static reference.
            Object type = net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA;
            if (type == null) return fallback;

            Object read = readBack(stack, type);
            if (read == null) return fallback;

            // Prefer the first non-zero value of floats()
            try {
                // floats is looked up by name on the runtime class; if it is absent, the exception
                // is swallowed and the ints lane is tried.
                Method m = read.getClass().getMethod("floats");
                Object v = m.invoke(read);
                if (v instanceof java.util.List<?> list && !list.isEmpty()) {
                    for (Object o : list) {
                        if (o instanceof Number n) {
                            // Rounding maps a stored 6.5 or 6.6 to 7 and 6.4 to 6. Zero entries
                            // are skipped, so a stack written with set(stack, 0) reads back as the
                            // fallback: get(stack, -1) returns -1.
                            int cmd = Math.round(n.floatValue());
                            if (cmd != 0) return cmd;
                        }
                    }
                }
            } catch (Throwable ignored) {}

            // Fallback: first non-zero value of ints()
            try {
                Method m = read.getClass().getMethod("ints");
                Object v = m.invoke(read);
                if (v instanceof java.util.List<?> list && !list.isEmpty()) {
                    for (Object o : list) {
                        if (o instanceof Number n) {
                            // Zero entries are skipped here too, so the first non-zero int wins.
                            int cmd = n.intValue();
                            if (cmd != 0) return cmd;
                        }
                    }
                }
            } catch (Throwable ignored) {}

            // Reached when both lanes are missing or empty, or hold only zeros or non-numbers.
            return fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Build CustomModelData in a robust way.
     *
     * Order tried:
     * 1) Constructor with 4 lists, cmd in various lanes
     * 2) Constructor with one list: floats, then ints
     * 3) Constructor with a float array
     * 4) Constructor with a fastutil FloatList
     * 5) Constructor with (int)
     * 6) Constructor with (float)
     * 7) Static factory methods with one parameter, then (list, boolean)
     * An object whose floats lane carries cmd is returned at once; otherwise the first one carrying it
     * in the ints lane, otherwise the first object built at all.
     */
    private static Object buildCmdObject(Class<?> cmdCls, int cmd) {
        if (cmdCls == null) return null;

        try {
            // The float conversion loses precision above 2^24. For example, cmd 16777217 becomes
            // 16777216.0f and rounds back to 16777216, so no floats-lane check can match and the
            // result comes from intFallback or anyCandidate.
            List<Float> floats = List.of((float) cmd);
            List<Integer> ints = List.of(cmd);

            // anyCandidate keeps the first object that any step built, whether it carries cmd or
            // not. A floats-lane match returns at once, so it outranks both fallbacks.
            Object anyCandidate = null;
            Object intFallback = null; // first candidate carrying cmd in the ints lane

            // 1) 4-list constructor
            for (var ctor : cmdCls.getDeclaredConstructors()) {
                var p = ctor.getParameterTypes();
                try {
                    // setAccessible lets private constructors be tried; if it throws, the catch
                    // that closes the loop body skips this constructor.
                    ctor.setAccessible(true);

                    // Here each parameter must be List or a subtype of it; a subtype that List.of
                    // values do not implement makes newInstance throw IllegalArgumentException,
                    // which is caught per attempt.
                    if (p.length == 4
                            && List.class.isAssignableFrom(p[0])
                            && List.class.isAssignableFrom(p[1])
                            && List.class.isAssignableFrom(p[2])
                            && List.class.isAssignableFrom(p[3])) {

                        // 1a) cmd as floats in the first lane, others empty
                        try {
                            Object o = ctor.newInstance(floats, List.of(), List.of(), List.of());
                            if (cmdChannelContains(o, "floats", cmd)) return o;
                            if (anyCandidate == null) anyCandidate = o;
                        } catch (Throwable ignored) {}

                        // 1b) cmd as ints in the first lane, others empty
                        try {
                            Object o = ctor.newInstance(ints, List.of(), List.of(), List.of());
                            // Checking floats after passing ints covers a class that stores its
                            // first list as the floats lane; an Integer there still compares by
                            // value after rounding.
                            if (cmdChannelContains(o, "floats", cmd)) return o;
                            if (intFallback == null && cmdChannelContains(o, "ints", cmd)) intFallback = o;
                            if (anyCandidate == null) anyCandidate = o;
                        } catch (Throwable ignored) {}

                        // 1c) ints first, floats second
                        try {
                            Object o = ctor.newInstance(ints, floats, List.of(), List.of());
                            if (cmdChannelContains(o, "floats", cmd)) return o;
                            if (intFallback == null && cmdChannelContains(o, "ints", cmd)) intFallback = o;
                            if (anyCandidate == null) anyCandidate = o;
                        } catch (Throwable ignored) {}

                        // 1d) floats first, ints second
                        try {
                            Object o = ctor.newInstance(floats, ints, List.of(), List.of());
                            if (cmdChannelContains(o, "floats", cmd)) return o;
                            if (intFallback == null && cmdChannelContains(o, "ints", cmd)) intFallback = o;
                            if (anyCandidate == null) anyCandidate = o;
                        } catch (Throwable ignored) {}
                    }

                    // 2) Constructors with one List param
                    if (p.length == 1 && (p[0].isAssignableFrom(List.class) || p[0].isAssignableFrom(Collection.class))) {

                        // A) floats
                        try {
                            Object o = ctor.newInstance(floats);
                            if (cmdChannelContains(o, "floats", cmd)) return o;
                            if (anyCandidate == null) anyCandidate = o;
                        } catch (Throwable ignored) {}

                        // B) ints
                        try {
                            Object o = ctor.newInstance(ints);
                            if (cmdChannelContains(o, "floats", cmd)) return o;
                            if (intFallback == null && cmdChannelContains(o, "ints", cmd)) intFallback = o;
                            if (anyCandidate == null) anyCandidate = o;
                        } catch (Throwable ignored) {}
                    }

                    // 3) Float array constructor
                    if (p.length == 1 && p[0].isArray() && (p[0].getComponentType() == float.class || p[0].getComponentType() == Float.class)) {
                        // A float[] is not an Object[], so varargs passes it as the one argument;
                        // a Float[] parameter rejects it with IllegalArgumentException. This step
                        // has no inner try, and its failure is caught by the catch closing the
                        // loop body.
                        Object o = ctor.newInstance(new float[] { (float) cmd });
                        if (cmdChannelContains(o, "floats", cmd)) return o;
                        if (anyCandidate == null) anyCandidate = o;
                    }
                } catch (Throwable ignored) {}
            }

            // 4) fastutil constructor: CustomModelData(FloatList)
            try {
                // If fastutil is not on the classpath, the ClassNotFoundException skips this whole
                // step and building continues with step 5.
                Class<?> fl = Class.forName("it.unimi.dsi.fastutil.floats.FloatList");
                Object floatList = null;

                try {
                    Class<?> fal = Class.forName("it.unimi.dsi.fastutil.floats.FloatArrayList");

                    // try ctor(float[]) first, then empty + add(cmd)
                    for (var c : fal.getConstructors()) {
                        var pp = c.getParameterTypes();
                        if (pp.length == 1 && pp[0] == float[].class) {
                            // The Object cast keeps the array as the single constructor argument.
                            floatList = c.newInstance((Object) new float[] { (float)cmd });
                            break;
                        }
                    }

                    if (floatList == null) {
                        // Used when no float[] constructor exists: an empty list gets cmd through
                        // add(float).
                        floatList = fal.getConstructor().newInstance();
                        fal.getMethod("add", float.class).invoke(floatList, (float) cmd);
                    }
                } catch (Throwable ignored) {}

                if (floatList != null) {
                    for (var ctor : cmdCls.getDeclaredConstructors()) {
                        var pp = ctor.getParameterTypes();
                        try {
                            ctor.setAccessible(true);

                            // The parameter must accept a FloatList, and the built list must
                            // actually be one.
                            if (pp.length == 1 && pp[0].isAssignableFrom(fl) && fl.isInstance(floatList)) {
                                Object o = ctor.newInstance(floatList);
                                if (cmdChannelContains(o, "floats", cmd)) return o;
                                if (anyCandidate == null) anyCandidate = o;
                            }
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable ignored) {}

            // 5) CustomModelData(int)
            for (var ctor : cmdCls.getDeclaredConstructors()) {
                var p = ctor.getParameterTypes();
                try {
                    ctor.setAccessible(true);

                    // Both parameter kinds accept cmd: newInstance receives a boxed Integer, which
                    // reflection unboxes for an int parameter.
                    if (p.length == 1 && (p[0] == int.class || p[0] == Integer.class)) {
                        Object o = ctor.newInstance(cmd);
                        if (cmdChannelContains(o, "floats", cmd)) return o;
                        if (intFallback == null && cmdChannelContains(o, "ints", cmd)) intFallback = o;
                        if (anyCandidate == null) anyCandidate = o;
                    }
                } catch (Throwable ignored) {}
            }

            // 6) CustomModelData(float)
            for (var ctor : cmdCls.getDeclaredConstructors()) {
                var p = ctor.getParameterTypes();
                try {
                    ctor.setAccessible(true);

                    if (p.length == 1 && (p[0] == float.class || p[0] == Float.class)) {
                        // This step has the same precision loss for large ids as the floats list.
                        Object o = ctor.newInstance((float) cmd);
                        if (cmdChannelContains(o, "floats", cmd)) return o;
                        if (anyCandidate == null) anyCandidate = o;
                    }
                } catch (Throwable ignored) {}
            }

            // 7) Static factories
            // 7a) one-parameter factories: list, int, float
            for (var m : cmdCls.getDeclaredMethods()) {
                try {
                    if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
                    // Only static methods that return this class or a subclass count as factories.
                    if (!cmdCls.isAssignableFrom(m.getReturnType())) continue;

                    var p = m.getParameterTypes();
                    if (p.length != 1) continue;

                    m.setAccessible(true);

                    // A parameter of type Object, Collection or List matches only this branch,
                    // because the int and float branches need exact types.
                    if (p[0].isAssignableFrom(List.class) || p[0].isAssignableFrom(Collection.class)) {
                        Object o = m.invoke(null, floats);
                        if (cmdChannelContains(o, "floats", cmd)) return o;
                        if (anyCandidate == null) anyCandidate = o;
                    }

                    if (p[0] == int.class || p[0] == Integer.class) {
                        Object o = m.invoke(null, cmd);
                        if (cmdChannelContains(o, "floats", cmd)) return o;
                        if (intFallback == null && cmdChannelContains(o, "ints", cmd)) intFallback = o;
                        if (anyCandidate == null) anyCandidate = o;
                    }

                    if (p[0] == float.class || p[0] == Float.class) {
                        Object o = m.invoke(null, (float) cmd);
                        if (cmdChannelContains(o, "floats", cmd)) return o;
                        if (anyCandidate == null) anyCandidate = o;
                    }
                } catch (Throwable ignored) {}
            }

// 7b) (list, boolean) factories
            for (var m : cmdCls.getDeclaredMethods()) {
                try {
                    if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
                    if (!cmdCls.isAssignableFrom(m.getReturnType())) continue;

                    var p = m.getParameterTypes();
                    if (p.length != 2) continue;

                    m.setAccessible(true);

                    // The second argument passed is the literal false.
                    if ((p[0].isAssignableFrom(List.class) || p[0].isAssignableFrom(Collection.class))
                            && (p[1] == boolean.class || p[1] == Boolean.class)) {
                        Object o = m.invoke(null, floats, false);
                        if (cmdChannelContains(o, "floats", cmd)) return o;
                        if (anyCandidate == null) anyCandidate = o;
                    }
                } catch (Throwable ignored) {}
            }

            // Priority after a full pass without a floats-lane match: an ints-lane match beats any
            // other built object.
            if (intFallback != null) return intFallback;

// Last resort: anyCandidate may not carry cmd in a readable lane.
            if (anyCandidate != null) return anyCandidate;

            // Null sends set to its shape diagnostic and an early return.
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns true if the first element of the object's "floats" or "ints" list equals cmd.
     *   floats= List<Float>  (convert to int via Math.round)
     *   ints  = List<Integer>
     */
    private static boolean cmdChannelContains(Object cmdObj, String channelMethod, int cmd) {
        // Only the first list element is compared, unlike get, which scans for the first non-zero
        // entry. For cmd 4, floats [3.6] matches but [0.0, 4.0] does not.
        if (cmdObj == null || channelMethod == null) return false;
        try {
            // If the accessor is missing or the invoke throws, the lane counts as not matching.
            Method m = cmdObj.getClass().getMethod(channelMethod);
            Object v = m.invoke(cmdObj);
            if (!(v instanceof List<?> list) || list.isEmpty()) return false;

            // Compare in integer space for both lanes
            Object first = list.get(0);
            if (!(first instanceof Number n)) return false;

            if ("floats".equals(channelMethod)) {
                // Math.round rounds half up, so 4.5 gives 5.
                int got = Math.round(n.floatValue());
                return got == cmd;
            } else {
                int got = n.intValue();
                return got == cmd;
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    // -------------------------------------------------
    // Diagnostics (currently silent)
    // -------------------------------------------------

    private static void logFailOnce(ItemStack stack, Class<?> cmdCls, int cmd) {
    }

    private static void logSuccessShapeOnce(Object writtenCmdObj, Object readBackObj) {
    }

    // -------------------------------------------------
    // Helpers
    // -------------------------------------------------

    private static Object readBack(ItemStack stack, Object type) {
        // Returns the value from the first public one-argument get whose parameter accepts the
        // type. It returns null when no overload matches, the call throws, or the call itself
        // returns null.
        try {
            for (var m : stack.getClass().getMethods()) {
                if (!m.getName().equals("get")) continue;
                var p = m.getParameterTypes();
                if (p.length == 1 && p[0].isInstance(type)) {
                    return m.invoke(stack, type);
                }
            }
            // Only reached when no get overload matched; it claims the flag it shares with set.
            if (LOGGED_METHOD_DIAG_ONCE.compareAndSet(false, true)) {
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static void logCmdShapeOnce(Class<?> cmdCls) {
    }
}
