// Stand-in for Minecraft's map state (not the real class): the 128x128 colour bytes, a dirty flag and the decorations.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_22 {
    public final byte[] field_122 = new byte[128 * 128];
    public final Map<String, class_20> decorations = new LinkedHashMap<>();
    private boolean dirty;

    public static class_22 method_32363(int centerX, int centerZ, byte scale, boolean showDecorations,
            boolean unlimitedTracking, class_5321<class_1937> dimension) {
        // Ignores all arguments; the real state keeps centre, scale and dimension.
        return new class_22();
    }

    public void method_80() {
        this.dirty = true;
    }

    /** An update of a rectangle of colours, as the map update packet carries it. */
    public static class class_5637 {
        public final int startX;
        public final int startZ;
        public final int width;
        public final int height;
        public final byte[] colors;

        public class_5637(int startX, int startZ, int width, int height, byte[] colors) {
            this.startX = startX;
            this.startZ = startZ;
            this.width = width;
            this.height = height;
            this.colors = colors;
        }
    }
}
