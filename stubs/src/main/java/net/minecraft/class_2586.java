// Stand-in for Minecraft's block entity (not the real class): type, position and world, plus the hooks this mod overrides.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 field_11867;
    protected class_1937 field_11863;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
    }

    public class_2591<?> method_11017() {
        return type;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    public void method_11012() {
    }

    /**
     * Does nothing here; Minecraft marks the chunk as needing a save.
     */
    public void method_5431() {
    }

    protected void method_11007(class_11372 view) {
    }

    protected void method_11014(class_11368 view) {
    }
}
