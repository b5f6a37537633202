// Stand-in for Minecraft's named screen handler factory (not the real class): a factory with a title.
package net.minecraft;

public interface class_3908 extends class_1270 {
    class_2561 method_5476();
}
