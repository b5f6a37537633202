// Stand-in for Minecraft's recipe type (not the real class): the vanilla types this mod names.
package net.minecraft;

public final class class_3956<T> {
    public static final class_3956<Object> field_17545 = new class_3956<>("crafting");
    public static final class_3956<Object> field_17546 = new class_3956<>("smelting");
    public static final class_3956<Object> field_25388 = new class_3956<>("smithing");

    private final String id;

    private class_3956(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
