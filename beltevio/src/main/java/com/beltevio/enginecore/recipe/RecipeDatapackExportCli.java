/*
 * Command-line tool that writes every engine recipe, one JSON file per recipe, into a datapack
 * tree for the Minecraft version given by --mc-version under --output-dir. main turns the parsed
 * version into format flags and builds each recipe's JSON through RecipeDatapackJson. For 26.0 and
 * later it attaches item components; for 1.20.4 and earlier it converts the JSON to the older
 * schema. Version checks compare major, minor and patch as numbers after lenient parsing. Unlike
 * EngineRecipes.discoverable*, it exports the full lists without consulting the discovery policy.
 */
package com.beltevio.enginecore.recipe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beltevio.enginecore.SquiddyAxeTier;
import com.beltevio.enginecore.SquiddyPickaxeTier;
import com.beltevio.enginecore.SquiddySwordTier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Exports {@link EngineRecipes} as datapack recipe JSON files, choosing the directory layout
 * (data/.../recipe or data/.../recipes) and recipe schema from the target Minecraft version.
 */
public final class RecipeDatapackExportCli {
    public static void main(String[] args) throws Exception {
        Args parsed = Args.parse(args);
        final String mc = parsed.mcVersion;
        final Path outRoot = parsed.outputDir;

        // For example, "1.20.4" gives legacy1200 true, resultUsesId false, OBJECT ingredients and
        // the plural "recipes" directory. "1.21.4" gives id-style results, STRING ingredients, the
        // singular "recipe" directory, no copper recipes and no components.
        final boolean legacy1200 = isAtMost(mc, 1, 20, 4);
        final boolean resultUsesId = isAtLeast(mc, 1, 20, 5);
        final boolean includeCopperTools = isAtLeast(mc, 1, 21, 9) || isAtLeast(mc, 26, 0, 0);
        // STRING encoding applies from 1.21.2 on and OBJECT before that; for legacy targets,
        // toLegacy1200 later turns either form into item or tag objects.
        final RecipeDatapackJson.IngredientEncoding ingredientEncoding =
            (isAtLeast(mc, 1, 21, 2) || isAtLeast(mc, 26, 0, 0))
                ? RecipeDatapackJson.IngredientEncoding.STRING
                : RecipeDatapackJson.IngredientEncoding.OBJECT;
        // Components start at 26.0 and legacy conversion stops at 1.20.4, so no recipe gets both.
        // This matters because toLegacy1200 rebuilds the result with only item and count, which
        // would drop any components.
        final boolean attachCmdComponents = isAtLeast(mc, 26, 0, 0);

        final boolean singularRecipeDir = isAtLeast(mc, 1, 21, 0);
        Path recipesDir = outRoot.resolve(singularRecipeDir ? "data/squidserversitems/recipe" : "data/squidserversitems/recipes");
        // createDirectories also succeeds when the directory already exists; files with the same
        // names are overwritten below.
        Files.createDirectories(recipesDir);

        Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

        for (ShapelessRecipeSpec spec : EngineRecipes.SHAPELESS) {
            // Before 1.21.9, shapeless recipes whose path contains "_copper_" are skipped; the
            // smithing loop below applies no such filter.
            if (!includeCopperTools) {
                String p = spec.recipePath();
                if (p != null && p.contains("_copper_")) {
                    continue;
                }
            }

            JsonObject json = RecipeDatapackJson.shapeless(spec, resultUsesId, ingredientEncoding);
            if (attachCmdComponents) {
                tryAttachCustomModelDataComponent(json, spec.resultItemId());
                tryAttachCustomNameComponent(json, spec.resultItemId());
            }
            if (legacy1200) {
                json = toLegacy1200(json);
            }
            // The file name is the recipe path plus ".json"; two specs with the same path write
            // the same file, and the later one wins.
            Path f = recipesDir.resolve(spec.recipePath() + ".json");
            Files.writeString(f, gson.toJson(json) + System.lineSeparator());
        }

        for (SmithingTransformRecipeSpec spec : EngineRecipes.SMITHING_TRANSFORMS) {
            JsonObject json = RecipeDatapackJson.smithingTransform(spec, resultUsesId, ingredientEncoding);
            if (attachCmdComponents) {
                tryAttachCustomModelDataComponent(json, spec.resultItemId());
                tryAttachCustomNameComponent(json, spec.resultItemId());
            }
            if (legacy1200) {
                json = toLegacy1200(json);
            }
            Path f = recipesDir.resolve(spec.recipePath() + ".json");
            Files.writeString(f, gson.toJson(json) + System.lineSeparator());
        }
    }

    /**
     * Only used when exporting to 1.20.4 or earlier (legacy recipe format).
     */
    private static JsonObject toLegacy1200(JsonObject in) {
        // Works on a deep copy so the caller's JSON is untouched. Only ingredients,
        // template/base/addition, category and result are rewritten; every other field is copied
        // through.
        JsonObject out = in.deepCopy();

        // Ingredient list: ["#tag", "minecraft:item"] -> [{"tag":"tag"},{"item":"minecraft:item"}]
        if (out.has("ingredients") && out.get("ingredients").isJsonArray()) {
            JsonArray inArr = out.getAsJsonArray("ingredients");
            JsonArray legacy = new JsonArray();
            for (JsonElement el : inArr) {
                if (el != null && el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
                    String s = el.getAsString();
                    JsonObject ing = new JsonObject();
                    if (s.startsWith("#")) {
                        ing.addProperty("tag", s.substring(1));
                    } else {
                        ing.addProperty("item", s);
                    }
                    legacy.add(ing);
                } else if (el != null && el.isJsonObject()) {
                    // Treat canonical object as a single-item ingredient.
                    JsonObject obj = el.getAsJsonObject();
                    // Object entries are checked for item first, then id (written out as item),
                    // then tag. An object with none of these, or an element that is neither a
                    // string nor an object, is kept as it is.
                    if (obj.has("item") && obj.get("item").isJsonPrimitive() && obj.get("item").getAsJsonPrimitive().isString()) {
                        JsonObject ing = new JsonObject();
                        ing.addProperty("item", obj.get("item").getAsString());
                        legacy.add(ing);
                    } else if (obj.has("id") && obj.get("id").isJsonPrimitive() && obj.get("id").getAsJsonPrimitive().isString()) {
                        JsonObject ing = new JsonObject();
                        ing.addProperty("item", obj.get("id").getAsString());
                        legacy.add(ing);
                    } else if (obj.has("tag") && obj.get("tag").isJsonPrimitive() && obj.get("tag").getAsJsonPrimitive().isString()) {
                        JsonObject ing = new JsonObject();
                        ing.addProperty("tag", obj.get("tag").getAsString());
                        legacy.add(ing);
                    } else {
                        legacy.add(el);
                    }
                } else {
                    legacy.add(el);
                }
            }
            out.add("ingredients", legacy);
        }

        // Smithing transform: template/base/addition -> {"item":"..."} or {"tag":"..."}
        for (String k : new String[] { "template", "base", "addition" }) {
            if (!out.has(k)) continue;
            JsonElement el = out.get(k);
            if (el == null) continue;
            // For example, "#minecraft:planks" becomes {"tag":"minecraft:planks"} and
            // "minecraft:netherite_ingot" becomes {"item":"minecraft:netherite_ingot"}.
            if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
                String s = el.getAsString();
                JsonObject ing = new JsonObject();
                if (s.startsWith("#")) {
                    ing.addProperty("tag", s.substring(1));
                } else {
                    ing.addProperty("item", s);
                }
                out.add(k, ing);
            } else if (el.isJsonObject()) {
                // An object slot without a string item, id or tag is left unchanged, because out
                // is only rewritten in the matching branches.
                JsonObject obj = el.getAsJsonObject();
                if (obj.has("item") && obj.get("item").isJsonPrimitive() && obj.get("item").getAsJsonPrimitive().isString()) {
                    JsonObject ing = new JsonObject();
                    ing.addProperty("item", obj.get("item").getAsString());
                    out.add(k, ing);
                } else if (obj.has("id") && obj.get("id").isJsonPrimitive() && obj.get("id").getAsJsonPrimitive().isString()) {
                    JsonObject ing = new JsonObject();
                    ing.addProperty("item", obj.get("id").getAsString());
                    out.add(k, ing);
                } else if (obj.has("tag") && obj.get("tag").isJsonPrimitive() && obj.get("tag").getAsJsonPrimitive().isString()) {
                    JsonObject ing = new JsonObject();
                    ing.addProperty("tag", obj.get("tag").getAsString());
                    out.add(k, ing);
                }
            }
        }

        // Remove modern-only field.
        out.remove("category");

        // The legacy result object uses `item` instead of `id`.
        if (out.has("result")) {
            JsonElement rel = out.get("result");
            if (rel != null && rel.isJsonObject()) {
                JsonObject res = rel.getAsJsonObject();
                // The rebuilt result keeps only item and count, so any other result field is
                // dropped. A result with neither a string id nor a string item is left as it is.
                if (res.has("id") && res.get("id").isJsonPrimitive() && res.get("id").getAsJsonPrimitive().isString()) {
                    JsonObject legacyRes = new JsonObject();
                    legacyRes.addProperty("item", res.get("id").getAsString());
                    if (res.has("count")) {
                        legacyRes.add("count", res.get("count"));
                    }
                    out.add("result", legacyRes);
                } else if (res.has("item") && res.get("item").isJsonPrimitive() && res.get("item").getAsJsonPrimitive().isString()) {
                    JsonObject legacyRes = new JsonObject();
                    legacyRes.addProperty("item", res.get("item").getAsString());
                    if (res.has("count")) {
                        legacyRes.add("count", res.get("count"));
                    }
                    out.add("result", legacyRes);
                }
            }
        }

        return out;
    }

    /**
     * Attach a distinct Custom Model Data value for each engine-owned result item ID when exporting to
     * 26.0+. This is best-effort: if no value can be inferred, the recipe result is left as-is.
     *
     * <p>Encoding: the value as a single entry of {@code floats} under {@code minecraft:custom_model_data}.</p>
     */
    private static void tryAttachCustomModelDataComponent(JsonObject root, String resultItemId) {
        // Any Throwable, Errors included, is swallowed, so a failure leaves that recipe without
        // model data rather than stopping the export.
        try {
            if (root == null || resultItemId == null) {
                return;
            }
            if (!root.has("result") || !root.get("result").isJsonObject()) {
                return;
            }
            JsonObject res = root.getAsJsonObject("result");
            if (res == null) {
                return;
            }

            Integer cmd = cmdForResultId(resultItemId);
            if (cmd == null) {
                return;
            }

            // An existing components object is reused, so this method and
            // tryAttachCustomNameComponent can each add entries in either order, and each
            // overwrites only its own keys.
            JsonObject components = res.has("components") && res.get("components").isJsonObject()
                ? res.getAsJsonObject("components")
                : new JsonObject();

            JsonObject cmdObj = new JsonObject();
            JsonArray floats = new JsonArray();
            // Stored as a JSON number from a double, so 190003 is written as 190003.0.
            floats.add((double) cmd);
            cmdObj.add("floats", floats);
            components.add("minecraft:custom_model_data", cmdObj);

            res.add("components", components);
        } catch (Throwable ignored) {
            // best-effort only
        }
    }

    /**
     * Attach translatable item names for engine-owned result item IDs when exporting to 26.0+.
     *
     * <p>The same non-italic {@code translate} name is set as both {@code minecraft:custom_name}
     * and {@code minecraft:item_name}.</p>
     */
    private static void tryAttachCustomNameComponent(JsonObject root, String resultItemId) {
        try {
            if (root == null || resultItemId == null) {
                return;
            }
            if (!root.has("result") || !root.get("result").isJsonObject()) {
                return;
            }
            JsonObject res = root.getAsJsonObject("result");
            if (res == null) {
                return;
            }

            // Ids outside the squidserversitems namespace yield no key, so those results get no
            // name components.
            String key = translationKeyForResultId(resultItemId);
            if (key == null) {
                return;
            }

            JsonObject components = res.has("components") && res.get("components").isJsonObject()
                ? res.getAsJsonObject("components")
                : new JsonObject();

            JsonObject name = new JsonObject();
            name.addProperty("translate", key);
            name.addProperty("italic", false);

            components.add("minecraft:custom_name", name);
            // The same JsonObject instance goes under both keys; Gson serializes it once per key,
            // giving two identical entries.
            components.add("minecraft:item_name", name);

            res.add("components", components);
        } catch (Throwable ignored) {
            // best-effort only
        }
    }

    private static String translationKeyForResultId(String id) {
        if (id == null) return null;
        // Id is trimmed and lower-cased, so "BelteVioItems:Foo" maps to
        // "item.squidserversitems.foo".
        String s = id.trim().toLowerCase(Locale.ROOT);
        if (!s.startsWith("squidserversitems:")) return null;
        String path = s.substring("squidserversitems:".length());
        // An id that is only the namespace and colon has an empty path and gets no key.
        if (path.isEmpty()) return null;
        return "item." + "squidserversitems" + "." + path;
    }

    private static Integer cmdForResultId(String id) {
        if (id == null) return null;
        String s = id.trim().toLowerCase(Locale.ROOT);
        // The check runs on the trimmed, lower-cased id, so case and surrounding spaces don't
        // matter; ids without the squiddy_ path prefix get no value.
        if (!s.startsWith("squidserversitems:squiddy_")) return null;
        String path = s.substring("squidserversitems:".length());

        // Fixed values for blocks; tool tiers step by 3 from a base per tool kind.
        if ("squiddy_crafting_table".equals(path) || "squiddy_crafting_table_squid".equals(path)) return 190100;
        if ("squiddy_furnace".equals(path) || "squiddy_furnace_squid".equals(path)) return 190500;

        if (path.startsWith("squiddy_") && path.endsWith("_sword")) {
            String tier = path.substring("squiddy_".length(), path.length() - "_sword".length());
            int ord = ordinalForSwordTier(tier);
            if (ord < 0) return null;
            // For example, the sword tier with ordinal 2 gets 190000 + 2 * 3 = 190006; an
            // unmatched tier suffix yields null rather than a number.
            return 190000 + ord * 3;
        }
        if (path.startsWith("squiddy_") && path.endsWith("_axe")) {
            // The tier is the text between "squiddy_" and "_axe", e.g. "squiddy_iron_axe" gives
            // "iron", which is compared with each SquiddyAxeTier pathSuffix.
            String tier = path.substring("squiddy_".length(), path.length() - "_axe".length());
            int ord = ordinalForAxeTier(tier);
            if (ord < 0) return null;
            return 190300 + ord * 3;
        }
        if (path.startsWith("squiddy_") && path.endsWith("_pickaxe")) {
            String tier = path.substring("squiddy_".length(), path.length() - "_pickaxe".length());
            int ord = ordinalForPickaxeTier(tier);
            if (ord < 0) return null;
            return 190400 + ord * 3;
        }
        return null;
    }

    private static int ordinalForSwordTier(String suffix) {
        if (suffix == null) return -1;
        // The match ignores case and returns the enum ordinal, so reordering SquiddySwordTier
        // constants changes the exported values; the axe and pickaxe lookups below work the same
        // way.
        for (SquiddySwordTier t : SquiddySwordTier.values()) {
            if (suffix.equalsIgnoreCase(t.pathSuffix())) return t.ordinal();
        }
        return -1;
    }

    private static int ordinalForAxeTier(String suffix) {
        if (suffix == null) return -1;
        for (SquiddyAxeTier t : SquiddyAxeTier.values()) {
            if (suffix.equalsIgnoreCase(t.pathSuffix())) return t.ordinal();
        }
        return -1;
    }

    private static int ordinalForPickaxeTier(String suffix) {
        if (suffix == null) return -1;
        for (SquiddyPickaxeTier t : SquiddyPickaxeTier.values()) {
            if (suffix.equalsIgnoreCase(t.pathSuffix())) return t.ordinal();
        }
        return -1;
    }

    /**
     * Compares major, then minor, then patch as numbers, so "1.20.10" counts as later than
     * "1.20.4" and "1.20" counts as "1.20.0".
     */
    private static boolean isAtMost(String v, int major, int minor, int patch) {
        int[] version = parseVersion(v);
        int vMajor = version[0];
        int vMinor = version[1];
        int vPatch = version[2];
        if (vMajor != major) return vMajor < major;
        if (vMinor != minor) return vMinor < minor;
        return vPatch <= patch;
    }

    private static boolean isAtLeast(String v, int major, int minor, int patch) {
        int[] version = parseVersion(v);
        int vMajor = version[0];
        int vMinor = version[1];
        int vPatch = version[2];
        if (vMajor != major) return vMajor > major;
        if (vMinor != minor) return vMinor > minor;
        return vPatch >= patch;
    }

    /**
     * A null version reads as 0.0.0, which is at most every threshold and at least none above
     * zero.
     */
    private static int[] parseVersion(String v) {
        if (v == null) {
            return new int[] { 0, 0, 0 };
        }
        String s = v.trim();
        // Splits on literal dots, e.g. "1.21.4-pre1" gives "1", "21" and "4-pre1".
        String[] parts = s.split("\\.");
        int major = parsePart(parts, 0);
        int minor = parsePart(parts, 1);
        int patch = parsePart(parts, 2);
        return new int[] { major, minor, patch };
    }

    private static int parsePart(String[] parts, int i) {
        if (parts == null || i >= parts.length) return 0;
        String part = parts[i];
        if (part == null) return 0;
        // Keeps the leading digits, e.g. "4-pre1" gives "4". If the part starts with a non-digit,
        // all non-digits are removed instead, e.g. "rc2" gives "2".
        String digits = part.replaceAll("[^0-9].*$", "");
        if (digits.isEmpty()) digits = part.replaceAll("[^0-9]", "");
        try {
            // A part with no digits, or a number too large for an int, fails to parse and counts
            // as 0.
            return Integer.parseInt(digits);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static final class Args {
        final String mcVersion;
        final Path outputDir;

        private Args(String mcVersion, Path outputDir) {
            this.mcVersion = mcVersion;
            this.outputDir = outputDir;
        }

        static Args parse(String[] argv) {
            String mc = null;
            String out = null;

            // Flag names are trimmed and lower-cased, so "--MC" works. Each flag takes the next
            // argument as its value, and a later occurrence overrides an earlier one. A flag with
            // no argument after it, and any unrecognized argument, is ignored.
            for (int i = 0; i < (argv == null ? 0 : argv.length); i++) {
                String a = argv[i];
                if (a == null) continue;
                String k = a.trim().toLowerCase(Locale.ROOT);
                if ((k.equals("--mc") || k.equals("--mc-version") || k.equals("--minecraft")) && i + 1 < argv.length) {
                    mc = argv[++i];
                } else if ((k.equals("--out") || k.equals("--output") || k.equals("--output-dir")) && i + 1 < argv.length) {
                    out = argv[++i];
                }
            }

            // Both options are required, and a blank value counts as missing.
            if (mc == null || mc.trim().isEmpty()) {
                throw new IllegalArgumentException("Missing --mc-version <version>");
            }
            if (out == null || out.trim().isEmpty()) {
                throw new IllegalArgumentException("Missing --output-dir <path>");
            }

            return new Args(mc.trim(), Path.of(out.trim()));
        }
    }
}
