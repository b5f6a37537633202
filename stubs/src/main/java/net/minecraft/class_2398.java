// Stand-in for Minecraft's particle types (not the real class): the types this mod uses, plus the block burst vanilla sends on landing.
package net.minecraft;

public class class_2398 {
    /** Block (vanilla's landing burst). */
    public static final class_2396<class_2388> field_11217 = new class_2396<>("minecraft:block");
    /** Item. */
    public static final class_2396<class_2392> field_11218 = new class_2396<>("minecraft:item");
    /** Smoke. */
    public static final class_2400 field_11251 = new class_2400("minecraft:smoke");
    /** Flame. */
    public static final class_2400 field_11240 = new class_2400("minecraft:flame");
}
