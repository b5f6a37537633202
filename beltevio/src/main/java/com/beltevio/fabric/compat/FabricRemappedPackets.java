/*
 * Finds the runtime class of the unlock-recipes packet. It first loads two readable names directly
 * with the class loader of class_2596. If neither loads, it translates each name through Fabric's
 * mapping resolver from a set of source namespaces and loads the result. Returns null when no
 * candidate resolves.
 */
package com.beltevio.fabric.compat;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.minecraft.class_2596;

/**
 * Resolves packet classes by <em>logical</em> dotted names: first directly via {@link Class#forName},
 * then via {@link MappingResolver#mapClassName} across the known namespaces.
 */
public final class FabricRemappedPackets {

    private FabricRemappedPackets() {
    }

    /**
     * {@code UnlockRecipesS2CPacket}: Yarn {@code net...play...UnlockRecipesS2CPacket} vs Mojang {@code net...game...ClientboundRecipePacket}.
     */
    public static Class<?> unlockRecipesS2CPacketClass() {
        final String[] candidates = new String[]{
                "net.minecraft.network.packet.s2c.play.UnlockRecipesS2CPacket",
                "net.minecraft.network.protocol.game.ClientboundRecipePacket"
        };
        // The first name that loads wins, so a runtime that already uses these names never
        // consults the resolver.
        for (String cn : candidates) {
            Class<?> c = tryLoadRuntimeClass(cn);
            if (c != null) {
                return c;
            }
        }
        // Resolve via mapped class names.
        try {
            MappingResolver r = FabricLoader.getInstance().getMappingResolver();
            // Insertion order sets the search order: the four fixed namespaces first, then any the
            // resolver reports, with duplicates dropped by the set.
            LinkedHashSet<String> namespaces = new LinkedHashSet<>();
            namespaces.add("named");
            namespaces.add("official");
            namespaces.add("intermediary");
            namespaces.add("srg");
            try {
                // getNamespaces is looked up reflectively, so a resolver without it still leaves
                // the four defaults in place.
                Method m = r.getClass().getMethod("getNamespaces");
                Object v = m.invoke(r);
                if (v instanceof Collection<?> list) {
                    for (Object o : list) {
                        if (o != null) {
                            namespaces.add(o.toString());
                        }
                    }
                }
            } catch (Throwable ignored) {
                // Keep fallback namespaces above.
            }
            for (String srcNs : namespaces) {
                for (String logical : candidates) {
                    try {
                        String mapped = normalizeBinaryClassName(r.mapClassName(srcNs, logical));
                        // A mapping that returns the input name unchanged is skipped, because that
                        // name already failed to load above.
                        if (mapped == null || mapped.isBlank() || mapped.equals(normalizeBinaryClassName(logical))) {
                            continue;
                        }
                        Class<?> c = tryLoadRuntimeClass(mapped);
                        if (c != null) {
                            return c;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Trims the name and turns slash-separated names into dotted ones, so a/b/C becomes a.b.C;
     * null or blank input gives null.
     */
    private static String normalizeBinaryClassName(String name) {
        if (name == null) return null;
        String s = name.trim();
        if (s.isBlank()) return null;
        return s.replace('/', '.');
    }

    private static Class<?> tryLoadRuntimeClass(String binaryName) {
        String n = normalizeBinaryClassName(binaryName);
        if (n == null) return null;
        ClassLoader cl = class_2596.class.getClassLoader();
        try {
            // Passing false loads the class without running its static initializers; any failure,
            // including a missing class, yields null.
            return Class.forName(n, false, cl);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
