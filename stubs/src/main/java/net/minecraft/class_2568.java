// Stand-in for Minecraft's hover event (not the real class).
package net.minecraft;

public interface class_2568 {
    /** Shows a text. */
    record class_10613(class_2561 value) implements class_2568 {
    }
}
