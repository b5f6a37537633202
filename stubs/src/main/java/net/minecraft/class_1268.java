// Stand-in for Minecraft's hand (not the real class): main and off hand.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
