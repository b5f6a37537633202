package com.beltevio.fabric.resourcepack;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2561;

/**
 * Build {@code ServerResourcePackProperties} by reflecting on the runtime class returned by
 * {@code MinecraftServer#getServerResourcePackProperties()}.
 */
public final class ServerResourcePackPropertiesFactory {

    private ServerResourcePackPropertiesFactory() {}

    /**
     * Attempt to construct {@code ServerResourcePackProperties} instance.
     * Returns Optional.empty() if not required or construction fails.
     */
    public static Optional<?> tryBuild() {
        FabricResourcePackResolver.Result res = FabricResourcePackResolver.resolve(null);
        // A missing hash ends the build as well as an optional pack, since every constructor shape
        // below needs either the hex string or its bytes.
        if (!res.required() || res.sha1Hex40() == null) {
            return Optional.empty();
        }

        final UUID id = FabricResourcePackResolver.packId();
        final String url = res.url();
        final String sha1Hex = res.sha1Hex40();
        // Converted once up front so every byte[] constructor shape below gets the same 20-byte
        // digest that the hex shapes get as text.
        final byte[] sha1Bytes = FabricResourcePackHash.sha1Hex40ToBytes(sha1Hex);
        final class_2561 prompt = class_2561.method_43470("This server requires its resource pack for BelteVio custom items and textures.");
        final Optional<class_2561> promptOpt = Optional.of(prompt);

        // Resolve the record/class type for constructor matching
        Class<?> propsCls = findServerResourcePackPropertiesClass();
        if (propsCls == null) {
            return Optional.empty();
        }

        // We try a few common shapes (both with/without id)
        final CtorAttempt[] tries = new CtorAttempt[]{
                // (String url, String sha1Hex, boolean required, Text prompt)
                new CtorAttempt(new Class[]{String.class, String.class, boolean.class, class_2561.class},
                        new Object[]{url, sha1Hex, true, prompt}),

                // (String url, String sha1Hex, boolean required, Optional<Text> prompt)
                new CtorAttempt(new Class[]{String.class, String.class, boolean.class, Optional.class},
                        new Object[]{url, sha1Hex, true, promptOpt}),

                // (String url, byte[] sha1Bytes, boolean required, Text prompt)
                new CtorAttempt(new Class[]{String.class, byte[].class, boolean.class, class_2561.class},
                        new Object[]{url, sha1Bytes, true, prompt}),

                // (String url, byte[] sha1Bytes, boolean required, Optional<Text> prompt)
                new CtorAttempt(new Class[]{String.class, byte[].class, boolean.class, Optional.class},
                        new Object[]{url, sha1Bytes, true, promptOpt}),

                // (UUID id, String url, String sha1Hex, boolean required, Text prompt)
                new CtorAttempt(new Class[]{UUID.class, String.class, String.class, boolean.class, class_2561.class},
                        new Object[]{id, url, sha1Hex, true, prompt}),

                // (UUID id, String url, String sha1Hex, boolean required, Optional<Text> prompt)
                new CtorAttempt(new Class[]{UUID.class, String.class, String.class, boolean.class, Optional.class},
                        new Object[]{id, url, sha1Hex, true, promptOpt}),

                // (UUID id, String url, byte[] sha1Bytes, boolean required, Text prompt)
                new CtorAttempt(new Class[]{UUID.class, String.class, byte[].class, boolean.class, class_2561.class},
                        new Object[]{id, url, sha1Bytes, true, prompt}),

                // (UUID id, String url, byte[] sha1Bytes, boolean required, Optional<Text> prompt)
                new CtorAttempt(new Class[]{UUID.class, String.class, byte[].class, boolean.class, Optional.class},
                        new Object[]{id, url, sha1Bytes, true, promptOpt})
        };

        // Prefer public constructors when available, but tolerate non-public ones.
        for (CtorAttempt t : tries) {
            try {
                java.lang.reflect.Constructor<?> c = propsCls.getConstructor(t.types);
                // Any failure, including a matched constructor that throws, falls through to the
                // next shape.
                return Optional.of(c.newInstance(t.args));
            } catch (Throwable ignored) {
            }
        }
        // As a last attempt, try declared constructors (in case the ctor is not public),
        // but still only for these specific known shapes.
        for (CtorAttempt t : tries) {
            try {
                java.lang.reflect.Constructor<?> c = propsCls.getDeclaredConstructor(t.types);
                // setAccessible is only called when needed; if the module system refuses it, the
                // throw is caught and the next shape is tried.
                if (!java.lang.reflect.Modifier.isPublic(c.getModifiers())) {
                    c.setAccessible(true);
                }
                return Optional.of(c.newInstance(t.args));
            } catch (Throwable ignored) {
            }
        }

        // Reached when no listed shape exists or every one threw; callers must treat empty the
        // same as a pack that is not required.
        return Optional.empty();
    }

    /**
     * Tries four lookups in order and returns the first class found; when all of them fail, the
     * first Optional getter's wrapped type, or null.
     */
    private static Class<?> findServerResourcePackPropertiesClass() {
        Class<?> bestArg = null;
        // 1) Best: scan MinecraftServer methods for return type mention.
        try {
    	// Try to find a 0-arg method returning Optional<ContainerType> and use its inner type.
    	for (java.lang.reflect.Method cand : net.minecraft.server.MinecraftServer.class.getMethods()) {
    	    if (cand.getParameterCount() != 0) continue;
    	    if (cand.getReturnType() != java.util.Optional.class) continue;
    	    java.lang.reflect.Type rt = cand.getGenericReturnType();
    	    // Only a parameterized return type exposes the wrapped type; raw Optional getters are
    	    // skipped.
    	    if (!(rt instanceof java.lang.reflect.ParameterizedType pt)) continue;
    	    java.lang.reflect.Type[] args = pt.getActualTypeArguments();
    	    if (args.length != 1) continue;

    	    // Optional<T>
    	    java.lang.reflect.Type a0 = args[0];
    	    Class<?> c = null;
    	    if (a0 instanceof Class<?> cc) {
    	        c = cc;
    	    } else if (a0 instanceof java.lang.reflect.WildcardType wt) {
    	        java.lang.reflect.Type[] ub = wt.getUpperBounds();
    	        if (ub.length == 1 && ub[0] instanceof Class<?> cc2) {
    	            c = cc2;
    	        }
    	    } else if (a0 instanceof java.lang.reflect.ParameterizedType ptt) {
    	        // nested generics; take raw type if available
    	        java.lang.reflect.Type raw = ptt.getRawType();
    	        if (raw instanceof Class<?> rc) c = rc;
    	    }

    	    // Object.class is skipped because a raw or unbounded Optional tells nothing about the
    	    // wrapped type.
    	    if (c == null || c == Object.class) continue;
    	    if (looksLikeServerPackProps(c)) {
    	        return c;
    	    }
    	    // Keep the first candidate as fallback for when the lookups below find nothing
    	    if (bestArg == null) bestArg = c;
    	}
        } catch (Throwable ignored) {
        }

        // 2) Runtime (remapped) inner class names.
        for (Class<?> inner : net.minecraft.server.MinecraftServer.class.getDeclaredClasses()) {
            String sn = inner.getSimpleName();
            // The contains test already covers the equals test; any nested class whose simple name
            // includes the phrase is taken, first in declaration order.
            if ("ServerResourcePackProperties".equals(sn) || sn.contains("ServerResourcePackProperties")) {
                return inner;
            }
        }
        // 3) Standard nested class path.
        try {
            return Class.forName("net.minecraft.server.MinecraftServer$ServerResourcePackProperties");
        } catch (Throwable ignored) {
        }

        // 4) Mapping lookup through the standard Fabric mapping resolver.
        try {
            net.fabricmc.loader.api.MappingResolver r = net.fabricmc.loader.api.FabricLoader.getInstance().getMappingResolver();
            // Each namespace is tried in turn; a failed mapping or class load only moves on to the
            // next one.
            for (String srcNs : new String[]{"named", "intermediary", "official"}) {
                try {
                    String runtime = r.mapClassName(srcNs, "net.minecraft.server.MinecraftServer$ServerResourcePackProperties");
                    if (runtime != null && !runtime.isBlank()) {
                        return Class.forName(runtime);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
return bestArg;
    }
    private static boolean looksLikeServerPackProps(Class<?> c) {
    	try {
    	    int strCount = 0, boolCount = 0, textCount = 0;
    	    for (java.lang.reflect.Field f : c.getDeclaredFields()) {
    	        Class<?> t = f.getType();
    	        if (t == String.class) strCount++;
    	        else if (t == boolean.class) boolCount++;
    	        else if (class_2561.class.isAssignableFrom(t)) textCount++;
    	    }
    	    // Matches only an exact field profile: two strings (url and hash), one boolean
    	    // (required) and one text prompt. A record holding Optional<Text> counts zero text
    	    // fields here and so fails this test.
    	    return strCount == 2 && boolCount == 1 && textCount == 1;
    	} catch (Throwable ignored) {
    	    return false;
    	}
    }


    /**
     * Holds one constructor signature with the arguments to pass; types and args must stay the
     * same length and in the same order.
     */
    private static final class CtorAttempt {
        final Class<?>[] types;
        final Object[] args;

        private CtorAttempt(Class<?>[] types, Object[] args) {
            this.types = types;
            this.args = args;
        }
    }
}
