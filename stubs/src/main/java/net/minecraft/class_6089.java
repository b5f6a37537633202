// Stand-in for Minecraft's light block (not the real class): an invisible block with a light level.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_6089 extends class_2248 {
    public static final class_2769<Integer> field_31187 = new class_2769<>("level", Integer.class, levels());

    public class_6089(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_31187, 15));
    }

    private static List<Integer> levels() {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i <= 15; i++) {
            l.add(i);
        }
        return l;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_31187);
    }
}
