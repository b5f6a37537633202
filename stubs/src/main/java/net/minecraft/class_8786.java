// Stand-in for Minecraft's recipe entry (not the real class): a recipe's registry key and the recipe.
package net.minecraft;

public record class_8786<T>(class_5321<?> comp_1932, T comp_1933) {
}
