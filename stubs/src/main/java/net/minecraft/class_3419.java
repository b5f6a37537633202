// Stand-in for Minecraft's sound category (not the real class): only the category this mod uses.
package net.minecraft;

public enum class_3419 {
    /** Blocks. */
    field_15245
}
