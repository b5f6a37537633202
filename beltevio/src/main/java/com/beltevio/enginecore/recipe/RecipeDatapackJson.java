/*
 * Turns the two recipe spec records into Gson objects laid out as datapack recipe files. Each
 * public builder writes the type and ingredient fields, then a nested result object. All
 * ingredient ids pass through the private ingredient helper, so one encoding choice applies to
 * every slot of a recipe. The caller picks the result key and the encoding per call, which lets
 * the same spec produce either JSON layout.
 */
package com.beltevio.enginecore.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Builds vanilla recipe JSON for datapacks. */
public final class RecipeDatapackJson {

    /**
     * Only static builders exist, so the class is never instantiated.
     */
    private RecipeDatapackJson() {}

    /** Ingredient encoding for recipe JSON. */
    public enum IngredientEncoding {
        /** {@code {"item": "..."} } or {@code {"tag": "..."} } */
        OBJECT,
        /** Plain string item/tag id. */
        STRING
    }

    /**
     * Builds a smithing_transform recipe from the spec's template, base and addition ids. The
     * result count is always 1 regardless of the spec.
     */
    public static JsonObject smithingTransform(
            SmithingTransformRecipeSpec spec,
            boolean resultUsesId,
            IngredientEncoding ingredientEncoding) {
        JsonObject root = new JsonObject();
        root.addProperty("type", "minecraft:smithing_transform");
        root.add("template", ingredient(spec.templateItemId(), ingredientEncoding));
        root.add("base", ingredient(spec.baseItemId(), ingredientEncoding));
        root.add("addition", ingredient(spec.additionItemId(), ingredientEncoding));
        JsonObject result = new JsonObject();
        // With resultUsesId true the result reads {"id": ...}; otherwise it reads {"item": ...}.
        // Both recipe builders use the same choice.
        result.addProperty(resultUsesId ? "id" : "item", spec.resultItemId());
        result.addProperty("count", 1);
        root.add("result", result);
        return root;
    }

    public static JsonObject shapeless(ShapelessRecipeSpec spec, boolean resultUsesId, IngredientEncoding ingredientEncoding) {
        JsonObject root = new JsonObject();
        root.addProperty("type", "minecraft:crafting_shapeless");
        // The category is written as "misc" for every shapeless recipe; the spec has no field for
        // it.
        root.addProperty("category", "misc");
        JsonArray ingredients = new JsonArray();
        // Ingredients keep the list order, and duplicates stay duplicated. An empty list yields an
        // empty "ingredients" array.
        for (String itemId : spec.ingredientItemIds()) {
            ingredients.add(ingredient(itemId, ingredientEncoding));
        }
        root.add("ingredients", ingredients);
        JsonObject result = new JsonObject();
        result.addProperty(resultUsesId ? "id" : "item", spec.resultItemId());
        result.addProperty("count", spec.resultCount());
        root.add("result", result);
        return root;
    }

    /**
     * In STRING mode the id goes out unchanged, including any leading '#'. In OBJECT mode
     * "#minecraft:planks" becomes {"tag":"minecraft:planks"} and "minecraft:oak_planks" becomes
     * {"item":"minecraft:oak_planks"}. A null id skips the '#' test and is written under "item".
     */
    private static JsonElement ingredient(String itemOrTagId, IngredientEncoding encoding) {
        if (encoding == IngredientEncoding.STRING) {
            return new JsonPrimitive(itemOrTagId);
        }
        JsonObject ing = new JsonObject();
        if (itemOrTagId != null && itemOrTagId.startsWith("#")) {
            ing.addProperty("tag", itemOrTagId.substring(1));
        } else {
            ing.addProperty("item", itemOrTagId);
        }
        return ing;
    }
}
