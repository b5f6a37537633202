// Stand-in for Minecraft's player action packet (not the real class): the mining actions this mod reads.
package net.minecraft;

public class class_2846 implements class_2596<Object> {
    private final class_2847 action;
    private final class_2338 pos;

    public class_2846(class_2847 action, class_2338 pos, class_2350 direction) {
        this.action = action;
        this.pos = pos;
    }

    public class_2847 method_12363() {
        return action;
    }

    public class_2338 method_12362() {
        return pos;
    }

    public enum class_2847 {
        field_12968,
        field_12971,
        field_12973
    }
}
