/*
 * Writes every engine shapeless and smithing recipe as JSON into data/squidserversitems/recipe
 * under the root given as the first argument. Unlike RecipeDatapackExportCli it has no version
 * switch. Results always use the id form and ingredients always use object encoding. It does no
 * copper or policy filtering and attaches no components.
 */
package com.beltevio.enginecore.recipe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Generates engine recipe JSON files under {@code data/squidserversitems/recipe/} of the given root,
 * which defaults to {@code src/main/resources}.
 */
public final class RecipeDatapackGenerator {
    private RecipeDatapackGenerator() {
    }

    public static void main(String[] args) throws Exception {
        Path root = Path.of(args.length > 0 ? args[0] : "src/main/resources");
        Path outDir = root.resolve("data/squidserversitems/recipe");
        Files.createDirectories(outDir);

        Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

        RecipeDatapackJson.IngredientEncoding ingredientEncoding = RecipeDatapackJson.IngredientEncoding.OBJECT;

        for (ShapelessRecipeSpec spec : EngineRecipes.SHAPELESS) {
            Path f = outDir.resolve(spec.recipePath() + ".json");
            // Existing files with the same name are overwritten, and each file ends with the
            // platform line separator.
            Files.writeString(f, gson.toJson(RecipeDatapackJson.shapeless(spec, true, ingredientEncoding)) + System.lineSeparator());
        }

        for (SmithingTransformRecipeSpec spec : EngineRecipes.SMITHING_TRANSFORMS) {
            Path f = outDir.resolve(spec.recipePath() + ".json");
            Files.writeString(f, gson.toJson(RecipeDatapackJson.smithingTransform(spec, true, ingredientEncoding)) + System.lineSeparator());
        }
    }
}
