// Stand-in for Minecraft's action result (not the real class): the results this mod returns and compares.
package net.minecraft;

public enum class_1269 {
    field_5812,
    field_21466,
    field_5811,
    field_5814
}
