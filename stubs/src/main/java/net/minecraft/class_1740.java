// Stand-in for Minecraft's armor materials (not the real class): the vanilla ones this mod uses.
package net.minecraft;

public interface class_1740 {
    class_1741 field_7897 = new class_1741("leather");
    class_1741 field_7887 = new class_1741("chainmail");
    class_1741 field_7892 = new class_1741("iron");
    class_1741 field_7895 = new class_1741("gold");
    class_1741 field_7889 = new class_1741("diamond");
    class_1741 field_21977 = new class_1741("netherite");
}
