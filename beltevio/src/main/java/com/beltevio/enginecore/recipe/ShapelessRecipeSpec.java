package com.beltevio.enginecore.recipe;

import java.util.List;

/**
 * Declarative shapeless recipe spec.
 */
public record ShapelessRecipeSpec(
        String recipePath,
        List<String> ingredientItemIds,
        String resultItemId,
        int resultCount
) {
}
