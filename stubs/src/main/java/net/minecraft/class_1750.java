// Stand-in for Minecraft's item placement context (not the real class): only the placer's horizontal facing is read.
package net.minecraft;

public class class_1750 {
    private final class_2350 horizontalPlayerFacing;

    public class_1750(class_2350 horizontalPlayerFacing) {
        this.horizontalPlayerFacing = horizontalPlayerFacing;
    }

    public class_2350 method_8042() {
        return horizontalPlayerFacing;
    }
}
