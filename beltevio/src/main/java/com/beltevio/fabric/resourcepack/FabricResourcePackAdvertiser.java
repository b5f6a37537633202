package com.beltevio.fabric.resourcepack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/**
 * Tries to store the custom-item resource pack in the server's own resource pack properties so the
 * client is prompted to download it when connecting.
 */
public final class FabricResourcePackAdvertiser {
    private FabricResourcePackAdvertiser() {}

    public static void ensureAdvertised(MinecraftServer server) {
        if (server == null) return;
        FabricResourcePackResolver.Result r = FabricResourcePackResolver.resolve(server);
        if (!r.required() || r.sha1Hex40() == null) return;

        Object props = tryBuildServerResourcePackProperties(r);
        if (props == null) return;

        // Walks from the runtime server class up through its superclasses, stopping before Object,
        // so members declared on MinecraftServer itself are reached as well.
        Class<?> cls = server.getClass();
        while (cls != null && cls != Object.class) {
            // 1) Try methods with one param of the props type (or Optional of it).
            try {
                for (Method m : cls.getDeclaredMethods()) {
                    if (m.getParameterCount() != 1) continue;
                    Class<?> p = m.getParameterTypes()[0];
                    // Only the properties class itself, bare or as Optional's type argument, is
                    // accepted, so a method taking some other Optional or an Object is left alone.
                    if (p != props.getClass() && !isOptionalOf(m.getGenericParameterTypes()[0], props.getClass())) continue;
                    if (!Modifier.isPublic(m.getModifiers())) m.setAccessible(true);
                    Object arg = (p == Optional.class) ? Optional.of(props) : props;
                    m.invoke(server, arg);
                    // Only the first matching method is invoked; any exception abandons the rest
                    // of the method scan for this class and falls through to the field scan.
                    return;
                }
            } catch (Throwable ignored) {
            }

            // 2) Try fields of matching type.
            try {
                for (Field f : cls.getDeclaredFields()) {
                    Class<?> t = f.getType();
                    // Same match as for methods: only a field of the properties class, or an
                    // Optional of it, is set.
                    if (t != props.getClass() && !isOptionalOf(f.getGenericType(), props.getClass())) continue;
                    if (!Modifier.isPublic(f.getModifiers())) f.setAccessible(true);
                    if (t == Optional.class) {
                        f.set(server, Optional.of(props));
                    } else {
                        f.set(server, props);
                    }
                    return;
                }
            } catch (Throwable ignored) {
            }

            // Reached only when neither a method nor a field matched in this class, or when both
            // scans threw.
            cls = cls.getSuperclass();
        }

        // Give up silently.
    }

    /** True when the type is {@code Optional<c>}. */
    private static boolean isOptionalOf(Type type, Class<?> c) {
        return type instanceof ParameterizedType pt && pt.getRawType() == Optional.class
                && pt.getActualTypeArguments()[0] == c;
    }

    /**
     * Returns null when no properties class is found or no constructor can be filled; the caller
     * then leaves the server untouched.
     */
    private static Object tryBuildServerResourcePackProperties(FabricResourcePackResolver.Result r) {
        Class<?> cls = findServerResourcePackPropertiesClass();
        if (cls == null) return null;

        UUID id = FabricResourcePackResolver.packId();
        String url = r.url();
        String sha1Hex = r.sha1Hex40();
        // Can be null, in which case any constructor needing a byte[] hash is skipped.
        byte[] rawHash = FabricResourcePackHash.sha1Hex40ToBytes(sha1Hex);
        class_2561 prompt = class_2561.method_43470(FabricResourcePackResolver.PACK_PROMPT);
        Optional<class_2561> promptOptional = Optional.of(prompt);

        URL asUrl = null;
        URI asUri = null;
        try {
            // Both URL and URI forms are prepared up front; a form that fails to parse stays null
            // and rules out constructors that need it.
            asUrl = new URL(url);
        } catch (Throwable ignored) {
        }
        try {
            asUri = URI.create(url);
        } catch (Throwable ignored) {
        }

        // Try every constructor, filling parameters by type.
        LinkedHashSet<Constructor<?>> all = new LinkedHashSet<>();
        // Public constructors come first; the set keeps their order and drops them when
        // getDeclaredConstructors returns them again.
        for (Constructor<?> c : cls.getConstructors()) all.add(c);
        for (Constructor<?> c : cls.getDeclaredConstructors()) all.add(c);

        for (Constructor<?> ctor : all) {
            Class<?>[] pt = ctor.getParameterTypes();
            // A no-argument constructor could not carry the pack data, so it is never used.
            if (pt.length == 0) continue;
            Object[] args = new Object[pt.length];
            try {
                int strIdx = 0;
                for (int i = 0; i < pt.length; i++) {
                    Class<?> t = pt[i];
                    if (t == UUID.class) args[i] = id;
                    else if (t == URL.class) {
                        if (asUrl == null) throw new IllegalArgumentException("needs URL");
                        args[i] = asUrl;
                    } else if (t == URI.class) {
                        if (asUri == null) throw new IllegalArgumentException("needs URI");
                        args[i] = asUri;
                    } else if (t == String.class) {
                        // First String is the url, any later ones the hash (hex).
                        args[i] = (strIdx++ == 0) ? url : sha1Hex;
                    } else if (t == byte[].class) {
                        if (rawHash == null) throw new IllegalArgumentException("needs sha1 bytes");
                        args[i] = rawHash;
                    } else if (t == boolean.class || t == Boolean.class) {
                        // required
                        args[i] = true;
                    } else if (Optional.class.isAssignableFrom(t)) {
                        args[i] = promptOptional;
                    } else if (class_2561.class.isAssignableFrom(t)) {
                        args[i] = prompt;
                    } else {
                        throw new IllegalArgumentException("unsupported param " + t.getName());
                    }
                }
                ctor.setAccessible(true);
                // The first constructor whose parameters can all be filled and that does not throw
                // wins; later ones are not tried.
                return ctor.newInstance(args);
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Tries four lookups in order: accessor return types, nested class names, the mapping
     * resolver, then the named class name directly. If all fail, returns the first Optional
     * accessor's type, or null.
     */
    private static Class<?> findServerResourcePackPropertiesClass() {
        Class<?> bestPropertiesClass = null;
        // Prefer direct accessor return type: Optional<PropertiesT>.
        try {
            Method best = null;
            // Scans public no-argument methods returning Optional<X> and takes X as a candidate
            // properties type.
            for (Method m : MinecraftServer.class.getMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (m.getReturnType() != Optional.class) continue;
                Type gen = m.getGenericReturnType();
                if (!(gen instanceof ParameterizedType pt)) continue;
                Type[] args = pt.getActualTypeArguments();
                if (args.length != 1) continue;
                Type arg = args[0];
                Class<?> candidate = null;
                // Handles Optional<X>, Optional<? extends X> and Optional<X<…>>, reducing each to
                // the class X.
                if (arg instanceof Class<?> c) candidate = c;
                else if (arg instanceof WildcardType wt) {
                    Type[] upper = wt.getUpperBounds();
                    if (upper.length == 1 && upper[0] instanceof Class<?> uc) candidate = uc;
                } else if (arg instanceof ParameterizedType ptArg && ptArg.getRawType() instanceof Class<?> rc) {
                    candidate = rc;
                }
                if (candidate == null || candidate == Object.class) continue;

                // Prefer a type shaped like the pack properties record.
                if (hasUrlAndHashAccessors(candidate)) {
                    // A candidate that looks like the pack properties returns at once; otherwise
                    // the first Optional-returning accessor's type is kept as a fallback for when
                    // the lookups below find nothing.
                    return candidate;
                }
                if (best == null) {
                    best = m;
                    bestPropertiesClass = candidate;
                }
            }
        } catch (Throwable ignored) {
        }

        // Fallback by simple class names.
        for (Class<?> c : MinecraftServer.class.getDeclaredClasses()) {
            String n = c.getSimpleName();
            // The equals check is covered by contains; any nested class whose simple name includes
            // the text matches.
            if ("ServerResourcePackProperties".equals(n) || n.contains("ServerResourcePackProperties")) {
                return c;
            }
        }

        // Map the named class name to its runtime name.
        try {
            MappingResolver mr = FabricLoader.getInstance().getMappingResolver();
            // Maps from both the named and intermediary namespaces, so this works whichever
            // mapping the class name is written in.
            for (String from : new String[] {"named", "intermediary"}) {
                try {
                    String inter =
                            mr.mapClassName(from, "net.minecraft.server.MinecraftServer$ServerResourcePackProperties");
                    if (inter != null && !inter.isBlank()) {
                        return Class.forName(inter);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        // Last resort: the named class name as-is.
        try {
            return Class.forName("net.minecraft.server.MinecraftServer$ServerResourcePackProperties");
        } catch (ClassNotFoundException | LinkageError ignored) {
        }
        return bestPropertiesClass;
    }

    /**
     * Matches on either field shape (exactly 2 String, 1 boolean and 1 text component) or on url()
     * returning String and hash() returning String or byte[].
     */
    private static boolean hasUrlAndHashAccessors(Class<?> c) {
        try {
            int stringFields = 0;
            int boolFields = 0;
            int componentFields = 0;
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (t == String.class) stringFields++;
                else if (t == boolean.class) boolFields++;
                else if (class_2561.class.isAssignableFrom(t)) componentFields++;
            }
            if (stringFields == 2 && boolFields == 1 && componentFields == 1) {
                return true;
            }
        } catch (Throwable ignored) {
            // fall through
        }
        try {
            Method u = c.getMethod("url");
            Method h = c.getMethod("hash");
            return u.getParameterCount() == 0
                    && h.getParameterCount() == 0
                    && u.getReturnType() == String.class
                    && (h.getReturnType() == String.class || h.getReturnType() == byte[].class);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
