// Stand-in for Minecraft's block state properties (not the real class): the property constants this mod uses.
package net.minecraft;

import java.util.List;

public class class_2741 {
    /** Horizontal facing. */
    public static final class_2769<class_2350> field_12481 = new class_2769<>("facing", class_2350.class,
            List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
    /** Lit. */
    public static final class_2769<Boolean> field_12548 = new class_2769<>("lit", Boolean.class, List.of(false, true));
}
