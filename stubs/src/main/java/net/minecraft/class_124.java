// Stand-in for Minecraft's text formatting codes (not the real class): the ones this mod uses.
package net.minecraft;

public enum class_124 {
    field_1061,
    field_1075,
    field_1080
}
