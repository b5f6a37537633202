// Stand-in for Minecraft's world chunk (not the real class): a loaded chunk of a world; blocks stay in the world's map.
package net.minecraft;

public class class_2818 {
    private final class_1923 pos;

    public class_2818(class_1937 world, class_1923 pos) {
        this.pos = pos;
    }

    public class_1923 method_12004() {
        return pos;
    }
}
