/*
 * Holds on/off switches for engine recipe groups and stores them as pretty-printed JSON.
 * loadOrCreate makes sure the parent directory exists. When no regular file is there, it writes
 * the defaults and returns them. Otherwise it overlays each key found in the file onto a fresh
 * default instance. save writes every public field.
 */
package com.beltevio.enginecore.recipe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public final class EngineRecipePolicy {
    /**
     * The initializers are the defaults, so a key missing from a loaded file resolves to these
     * values.
     */
    public boolean woodInkTools = true;
    public boolean nonWoodInkTools = false;
    public boolean squiddyCraftingTable = true;
    public boolean squiddyFurnaceSquid = true;
    public boolean paintablePlanks = true;
    public boolean smithingNetheriteUpgrades = false;

    public static EngineRecipePolicy defaults() {
        return new EngineRecipePolicy();
    }

    public static EngineRecipePolicy loadOrCreate(Path path) throws IOException {
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        if (!Files.isRegularFile(path)) {
            EngineRecipePolicy p = defaults();
            save(path, p);
            return p;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject o = new Gson().fromJson(reader, JsonObject.class);
            // Gson returns null for an empty file; the defaults are returned but not written, so
            // the file stays empty.
            if (o == null) {
                return defaults();
            }
            return mergeDefaults(o);
        }
    }

    /** Applies defaults for missing keys. Writes nothing. */
    private static EngineRecipePolicy mergeDefaults(JsonObject o) {
        // Absent keys keep their defaults and unknown keys are ignored, e.g. {"paintablePlanks":
        // false} changes only that one switch.
        EngineRecipePolicy p = defaults();
        if (o.has("woodInkTools")) {
            p.woodInkTools = o.get("woodInkTools").getAsBoolean();
        }
        if (o.has("nonWoodInkTools")) {
            p.nonWoodInkTools = o.get("nonWoodInkTools").getAsBoolean();
        }
        if (o.has("squiddyCraftingTable")) {
            p.squiddyCraftingTable = o.get("squiddyCraftingTable").getAsBoolean();
        }
        if (o.has("squiddyFurnaceSquid")) {
            p.squiddyFurnaceSquid = o.get("squiddyFurnaceSquid").getAsBoolean();
        }
        if (o.has("paintablePlanks")) {
            p.paintablePlanks = o.get("paintablePlanks").getAsBoolean();
        }
        if (o.has("smithingNetheriteUpgrades")) {
            p.smithingNetheriteUpgrades = o.get("smithingNetheriteUpgrades").getAsBoolean();
        }
        return p;
    }

    public static void save(Path path, EngineRecipePolicy policy) throws IOException {
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // With no open options the file is truncated, so each save replaces the whole content.
        try (Writer w = Files.newBufferedWriter(path)) {
            GSON_PRETTY.toJson(policy, w);
        }
    }

    private static final Gson GSON_PRETTY = new com.google.gson.GsonBuilder()
        .setPrettyPrinting()
        .create();
}
