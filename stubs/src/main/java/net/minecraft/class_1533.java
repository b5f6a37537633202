// Stand-in for Minecraft's item frame (not the real class): facing (up/down by pitch), held stack and fixed flag.
package net.minecraft;

public class class_1533 extends class_1297 {
    private boolean field_22476;
    private class_1799 heldStack = class_1799.field_8037;

    public class_1533(class_1299<? extends class_1533> type, class_1937 world, class_2338 pos, class_2350 facing) {
        super(type, world);
        method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        switch (facing) {
            case field_11036 -> method_36457(-90.0f);
            case field_11033 -> method_36457(90.0f);
            case field_11039 -> method_36456(90.0f);
            case field_11043 -> method_36456(180.0f);
            case field_11034 -> method_36456(270.0f);
            default -> method_36456(0.0f);
        }
    }

    public class_1799 method_6940() {
        return heldStack;
    }

    public void method_6935(class_1799 stack) {
        method_6933(stack, true);
    }

    /**
     * Keeps the stack as given and ignores update, unlike Minecraft, which stores a one-item copy
     * and, when update is true, updates comparators.
     */
    public void method_6933(class_1799 stack, boolean update) {
        this.heldStack = stack;
    }
}
