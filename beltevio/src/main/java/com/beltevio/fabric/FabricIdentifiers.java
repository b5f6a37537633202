/*
 * Builds identifiers from namespace/path pairs and from full id strings, and derives item and
 * block translation keys from them. id and parse share four volatile reflection caches that are
 * filled lazily on first use. A lookup that finds nothing stores null, so it is searched again on
 * later calls. engineRegistryId fills in the default namespace before delegating to id. id and
 * parse throw RuntimeException only after every strategy has found nothing or thrown.
 */
package com.beltevio.fabric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.class_2960;

/**
 * Version-adaptive identifier helpers. {@code class_2960} instances are created
 * through whichever static factory or public constructor taking one or two
 * strings is available at runtime, found by reflection and cached.
 */
public final class FabricIdentifiers {

    /**
     * Default namespace for engine registry ids.
     */
    public static final String ENGINE_REGISTRY_NAMESPACE = "squidserversitems";

    private FabricIdentifiers() {
    }

    public static class_2960 id(String namespace, String path) {
        // Built once up front for the two one-string strategies.
        String full = namespace + ":" + path;
        // Each strategy sits in its own try, so any exception, including one the factory itself
        // raises for its arguments, just moves on to the next strategy.
        try {
            // 1) Static (ns, path) factory.
            Method f2 = factoryTwoStrings;
            if (f2 == null) {
                f2 = findStaticFactory(2);
                // Racing first calls may each run the search; the volatile field makes the stored
                // reference visible to other threads.
                factoryTwoStrings = f2;
            }
            if (f2 != null) {
                Object o = f2.invoke(null, namespace, path);
                // A result that is not a class_2960 also falls through to the next strategy
                // instead of being cast.
                if (o instanceof class_2960) {
                    return (class_2960) o;
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            // 2) Static ("ns:path") factory.
            Method f1 = factoryOneString;
            if (f1 == null) {
                f1 = findStaticFactory(1);
                factoryOneString = f1;
            }
            if (f1 != null) {
                Object o = f1.invoke(null, full);
                if (o instanceof class_2960) {
                    return (class_2960) o;
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            // 3) Public (ns, path) ctor.
            Constructor<?> c2 = ctorTwoStrings;
            if (c2 == null) {
                c2 = findCtor(2);
                ctorTwoStrings = c2;
            }
            if (c2 != null) {
                Object o = c2.newInstance(namespace, path);
                if (o instanceof class_2960) {
                    return (class_2960) o;
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            // 4) Public ("ns:path") ctor.
            Constructor<?> c1 = ctorOneString;
            if (c1 == null) {
                c1 = findCtor(1);
                ctorOneString = c1;
            }
            if (c1 != null) {
                Object o = c1.newInstance(full);
                if (o instanceof class_2960) {
                    return (class_2960) o;
                }
            }
        } catch (Throwable ignored) {
        }
        throw new RuntimeException("No Identifier factory found for this Minecraft version.");
    }

    /**
     * Parse an already-formatted {@code "ns:path"} id.
     */
    public static class_2960 parse(String fullId) {
        // Splits only at the first colon, and only when it is neither the first nor the last
        // character. Examples: "a:b" goes to id("a", "b"), "a:b:c" to id("a", "b:c"), and ":b",
        // "a:" and "ab" go whole to the one-string strategies.
        int i = fullId == null ? -1 : fullId.indexOf(':');
        if (i > 0 && i < fullId.length() - 1) {
            return id(fullId.substring(0, i), fullId.substring(i + 1));
        }
        // No usable colon: hand the whole string to a one-string factory or ctor.
        try {
            // Only the two one-string strategies apply here, tried in the same order as in id and
            // sharing its caches.
            Method f1 = factoryOneString;
            if (f1 == null) {
                f1 = findStaticFactory(1);
                factoryOneString = f1;
            }
            if (f1 != null) {
                Object o = f1.invoke(null, fullId);
                if (o instanceof class_2960) {
                    return (class_2960) o;
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            Constructor<?> c1 = ctorOneString;
            if (c1 == null) {
                c1 = findCtor(1);
                ctorOneString = c1;
            }
            if (c1 != null) {
                Object o = c1.newInstance(fullId);
                if (o instanceof class_2960) {
                    return (class_2960) o;
                }
            }
        } catch (Throwable ignored) {
        }
        throw new RuntimeException("No Identifier parse method found for this Minecraft version.");
    }

    /** Engine id → identifier; ids without a namespace use {@link #ENGINE_REGISTRY_NAMESPACE}. */
    public static class_2960 engineRegistryId(String engineId) {
        // Example: "foo" becomes id(ENGINE_REGISTRY_NAMESPACE, "foo") and "ns:foo" becomes
        // id("ns", "foo"), while ":foo" keeps its colon in the path under the default namespace.
        if (engineId == null || engineId.isEmpty()) {
            throw new IllegalArgumentException("engineId");
        }
        int i = engineId.indexOf(':');
        if (i > 0 && i < engineId.length() - 1) {
            return id(engineId.substring(0, i), engineId.substring(i + 1));
        }
        return id(ENGINE_REGISTRY_NAMESPACE, engineId);
    }

    /** Item translation key ({@code "item.<ns>.<path>"}). */
    public static String itemTranslationKey(class_2960 itemRegistryId) {
        // Example: namespace "a" and path "b/c" give "item.a.b/c"; the path is not rewritten.
        return "item." + itemRegistryId.method_12836() + "." + itemRegistryId.method_12832();
    }

    /** Same shape for block id translation keys ({@code "block.<ns>.<path>"}). */
    public static String blockTranslationKey(class_2960 blockRegistryId) {
        return "block." + blockRegistryId.method_12836() + "." + blockRegistryId.method_12832();
    }

    // ---------- reflection helpers (resolved once, then fast-pathed) ----------

    private static volatile Method factoryTwoStrings;
    private static volatile Method factoryOneString;
    private static volatile Constructor<?> ctorTwoStrings;
    private static volatile Constructor<?> ctorOneString;

    /**
     * Searches public methods only, via getMethods, and returns the first static method whose
     * return type is class_2960 or a subtype and whose parameters are exactly arity Strings.
     * getMethods has no fixed order, so with several matches the one picked is unspecified.
     */
    private static Method findStaticFactory(int arity) {
        for (Method m : class_2960.class.getMethods()) {
            if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            if (!class_2960.class.isAssignableFrom(m.getReturnType())) {
                continue;
            }
            Class<?>[] p = m.getParameterTypes();
            if (arity == 2 && p.length == 2 && p[0] == String.class && p[1] == String.class) {
                return m;
            }
            if (arity == 1 && p.length == 1 && p[0] == String.class) {
                return m;
            }
        }
        return null;
    }

    /**
     * Uses the same parameter matching as findStaticFactory, over public constructors only; any
     * arity other than 1 or 2 returns null.
     */
    private static Constructor<?> findCtor(int arity) {
        for (Constructor<?> c : class_2960.class.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (arity == 2 && p.length == 2 && p[0] == String.class && p[1] == String.class) {
                return c;
            }
            if (arity == 1 && p.length == 1 && p[0] == String.class) {
                return c;
            }
        }
        return null;
    }
}
