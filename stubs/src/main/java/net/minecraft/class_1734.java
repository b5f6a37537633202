// Stand-in for Minecraft's crafting result slot (not the real class): the result slot with the grid it crafts from.
package net.minecraft;

public class class_1734 extends class_1735 {
    private final class_8566 field_7870;
    public class_1734(class_1657 player, class_8566 input, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.field_7870 = input;
    }
}
