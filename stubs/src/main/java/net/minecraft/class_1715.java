// Stand-in for Minecraft's crafting inventory (not the real class): a width by height grid.
package net.minecraft;

public class class_1715 extends class_1277 implements class_8566 {
    public class_1715(int width, int height) {
        super(width * height);
    }
}
