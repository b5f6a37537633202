/*
 * Works out the running game version as a string, trying the Fabric loader's "minecraft" mod
 * container first and then the object from class_155.method_16673(). A candidate is accepted only
 * when MinecraftVersionCompare.parse returns non-null, except for the final fallbacks, which
 * return the first x.y.z found in that object's string form or the whole string.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.resourcepack.MinecraftVersionCompare;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the running Minecraft version.
 */
public final class FabricRuntimeMcVersion {

    private static final Pattern SEMVER_ANYWHERE = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");

    private FabricRuntimeMcVersion() {
    }

    /**
     * Friendly game version from the {@code minecraft} mod container if it parses, otherwise read from
     * {@link net.minecraft.class_155#method_16673()}.
     */
    @Nullable
    public static String resolve() {
        try {
            String fromFabric = FabricLoader.getInstance()
                    .getModContainer("minecraft")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString())
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .orElse(null);
            if (fromFabric != null && MinecraftVersionCompare.parse(fromFabric) != null) {
                return fromFabric;
            }
        } catch (Throwable ignored) {
        }
        try {
            Object gv = net.minecraft.class_155.method_16673();
            if (gv == null) {
                return null;
            }
            // Tries each no-argument accessor name in order through reflection and returns the
            // first non-blank result that parses; a missing method or failing call is swallowed
            // and the next name is tried.
            for (String name : new String[]{"getName", "name", "getId", "id", "getVersionString", "version", "asString"}) {
                try {
                    Method method = gv.getClass().getMethod(name);
                    Object v = method.invoke(gv);
                    if (v instanceof String s && !s.isBlank()) {
                        String t = s.trim();
                        if (com.beltevio.enginecore.resourcepack.MinecraftVersionCompare.parse(t) != null) {
                            return t;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            String dump = String.valueOf(gv);
            Matcher mx = SEMVER_ANYWHERE.matcher(dump);
            // The pattern is unanchored, so find takes the first match, e.g. "v 10.2.3-x" yields
            // "10.2.3".
            if (mx.find()) {
                return mx.group(0);
            }
            // Reached when no three-part number exists; the raw string is returned without any
            // parse check.
            return dump;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
