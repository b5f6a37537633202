// Stand-in for Minecraft's built-in registries (not the real class): the registries this mod reads and fills.
package net.minecraft;

public final class class_7923 {
    private class_7923() {
    }

    public static final class_2378<class_3414> field_41172 =
            new class_2378<>(key("sound_event"), null, null);
    public static final class_2378<class_2248> field_41175 =
            new class_2378<>(class_7924.field_41254, air(), () -> load("net.minecraft.class_2246"));
    public static final class_2378<class_1792> field_41178 =
            new class_2378<>(class_7924.field_41197, air(), () -> load("net.minecraft.class_1802"));
    public static final class_2378<class_2591<?>> field_41181 =
            new class_2378<>(key("block_entity_type"), null, null);

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", path));
    }

    private static class_2960 air() {
        return class_2960.method_60655("minecraft", "air");
    }

    // The vanilla entries are registered by the class that holds them, as the host's bootstrap does;
    // a class that is absent here simply adds nothing.
    private static void load(String className) {
        try {
            Class.forName(className, true, class_7923.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
    }
}
