// Stand-in for Minecraft's display brightness (not the real class): block and sky light levels of a display entity.
package net.minecraft;

public class class_8104 {
    public class_8104(int block, int sky) {
    }
}
