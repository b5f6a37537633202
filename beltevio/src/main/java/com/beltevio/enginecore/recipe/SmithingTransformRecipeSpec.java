package com.beltevio.enginecore.recipe;

/**
 * Declarative smithing transform recipe spec.
 */
public record SmithingTransformRecipeSpec(
        String recipePath,
        String templateItemId,
        String baseItemId,
        String additionItemId,
        String resultItemId
) {
}
