// Stand-in for Minecraft's entity type (not the real class): an id per type, only the type this mod names.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1533> field_6043 = new class_1299<>("minecraft:item_frame");
    public static final class_1299<class_1542> field_6052 = new class_1299<>("minecraft:item");
    public static final class_1299<class_3222> field_6097 = new class_1299<>("minecraft:player");

    private final String id;

    private class_1299(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
