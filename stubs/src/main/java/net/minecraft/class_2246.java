// Stand-in for Minecraft's block list (not the real class): the vanilla blocks this mod references, registered under their vanilla ids.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2246 {
    /** Air. */
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637()));
    /** Oak planks. */
    public static final class_2248 field_10161 = register("oak_planks", planks());
    /** Crafting table. */
    public static final class_2248 field_9980 = register("crafting_table",
            new class_2248(class_4970.class_2251.method_9637().method_9626(class_2498.WOOD)));
    /** Furnace. */
    public static final class_2248 field_10181 = register("furnace", new class_2363(class_4970.class_2251.method_9637()) {
        @Override
        protected MapCodec<? extends class_2363> method_53969() {
            return null;
        }

        // Opens nothing, unlike the game's furnace, which opens its screen.
        @Override
        protected void method_17025(class_1937 world, class_2338 pos, class_1657 player) {
        }

        // The game's furnace makes a furnace block entity here; this one makes none, so placing it
        // leaves no block entity.
        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return null;
        }
    });
    /** Barrier. */
    public static final class_2248 field_10499 = register("barrier", new class_2248(class_4970.class_2251.method_9637()));
    /** Light. */
    public static final class_2248 field_31037 = register("light",
            new class_6089(class_4970.class_2251.method_9637().method_22488()));

    static {
        // The other planks the paintable planks name as their look.
        for (String wood : new String[]{"spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry",
                "bamboo", "crimson", "warped"}) {
            register(wood + "_planks", planks());
        }
    }

    private static class_2248 planks() {
        return new class_2248(class_4970.class_2251.method_9637().method_9626(class_2498.WOOD));
    }

    private static class_2248 register(String path, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path), block);
    }
}
