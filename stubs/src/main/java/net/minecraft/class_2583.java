// Stand-in for Minecraft's text style (not the real class): an immutable set of the parts this mod sets.
package net.minecraft;

/**
 * Immutable style with only colour, underline, click and hover; Minecraft's Style also holds bold,
 * italic, font and more.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, false, null, null);

    private final class_124 color;
    private final boolean underlined;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_124 color, boolean underlined, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_10977(class_124 color) {
        return new class_2583(color, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(boolean underlined) {
        return new class_2583(color, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, underlined, clickEvent, hoverEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", underlined=" + underlined + ", click=" + clickEvent + ", hover=" + hoverEvent + "}";
    }
}
