// Stand-in for Minecraft's screen handler context (not the real class): the world and block a screen was opened at.
package net.minecraft;

public interface class_3914 {
    class_3914 field_17304 = new class_3914() {
    };

    static class_3914 method_17392(class_1937 world, class_2338 pos) {
        // Unlike Minecraft's, the returned context keeps neither the world nor the position.
        return new class_3914() {
        };
    }
}
