// Stand-in for Minecraft's property delegate (not the real class): numbered int properties a screen shows.
package net.minecraft;

public interface class_3913 {
    int method_17390(int index);

    void method_17391(int index, int value);

    int method_17389();
}
