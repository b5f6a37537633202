// Stand-in for Minecraft's crafting result inventory (not the real class): the one result slot.
package net.minecraft;

public class class_1731 extends class_1277 {
    public class_1731() {
        super(1);
    }
}
