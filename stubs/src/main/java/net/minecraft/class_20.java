// Stand-in for Minecraft's map decoration (not the real class): a marker on a map at map coordinates.
package net.minecraft;

public class class_20 {
    public final byte x;
    public final byte z;
    public final byte rotation;

    /**
     * No type or name, unlike the real decoration.
     */
    public class_20(byte x, byte z, byte rotation) {
        this.x = x;
        this.z = z;
        this.rotation = rotation;
    }
}
