// Stand-in for Minecraft's data component types (not the real class): the component keys this mod names.
package net.minecraft;

public final class class_9334 {
    private class_9334() {
    }

    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
    // The mod only copies these from one stack to another, so their values stay opaque here.
    public static final class_9331<Object> field_49630 = new class_9331<>("minecraft:component_49630");
    public static final class_9331<Object> field_49631 = new class_9331<>("minecraft:component_49631");
    public static final class_9331<Object> field_49632 = new class_9331<>("minecraft:component_49632");
    public static final class_9331<Object> field_49639 = new class_9331<>("minecraft:component_49639");
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data");
    public static final class_9331<class_9209> field_49646 = new class_9331<>("minecraft:map_id");
    public static final class_9331<class_2960> field_54199 = new class_9331<>("minecraft:item_model");
    public static final class_9331<class_10192> field_54196 = new class_9331<>("minecraft:equippable");
}
