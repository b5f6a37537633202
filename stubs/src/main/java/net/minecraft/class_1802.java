// Stand-in for Minecraft's items (not the real class): the vanilla items this mod names or looks up by id,
// registered under their vanilla ids.
package net.minecraft;

public final class class_1802 {
    private class_1802() {
    }

    public static final class_1792 field_8162 = item("air");
    public static final class_1792 field_8204 = item("filled_map");
    public static final class_1792 field_8407 = item("paper");
    public static final class_1792 field_8794 = item("ink_sac");
    public static final class_1792 field_28410 = item("glow_ink_sac");
    public static final class_1792 field_8802 = tool("diamond_sword");
    public static final class_1792 field_8465 = blockItem("crafting_table");
    public static final class_1792 field_8732 = blockItem("furnace");

    static {
        // Named by id elsewhere in the mod: tiers' vanilla tools and armor, recipe ingredients, dyes, planks.
        for (String tier : new String[]{"wooden", "stone", "iron", "golden", "diamond", "netherite"}) {
            for (String kind : new String[]{"sword", "axe", "pickaxe"}) {
                if (!(tier + "_" + kind).equals("diamond_sword")) tool(tier + "_" + kind);
            }
        }
        for (String tier : new String[]{"leather", "chainmail", "iron", "golden", "diamond", "netherite"}) {
            for (String slot : new String[]{"helmet", "chestplate", "leggings", "boots"}) {
                tool(tier + "_" + slot);
            }
        }
        for (String path : new String[]{"stick", "netherite_ingot", "netherite_upgrade_smithing_template"}) {
            item(path);
        }
        for (String color : new String[]{"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            item(color + "_dye");
        }
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry",
                "bamboo", "crimson", "warped"}) {
            blockItem(wood + "_planks");
        }
    }

    private static class_1792 item(String path) {
        return register(path, new class_1792(settings(path)));
    }

    private static class_1792 tool(String path) {
        // Tools and armour here only stack to one and have no durability, unlike the real items,
        // which can be damaged.
        return register(path, new class_1792(settings(path).method_7889(1)));
    }

    // A block item of the vanilla block with the same id; a plain item when that block is not registered.
    private static class_1792 blockItem(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        if (!class_7923.field_41175.method_10250(id)) return item(path);
        return register(path, new class_1747(class_7923.field_41175.method_63535(id), settings(path)));
    }

    private static class_1792.class_1793 settings(String path) {
        return new class_1792.class_1793().method_63686(
                class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", path)));
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }
}
