// Stand-in for Minecraft's crafting screen handler (not the real class): result, 3x3 grid and player slots; no recipes.
package net.minecraft;

public class class_1714 extends class_1703 {
    // Named as the accessor mixin reads them.
    private final class_8566 input = new class_1715(3, 3);
    private final class_1731 result = new class_1731();
    private final class_1657 player;

    public class_1714(int syncId, class_1661 playerInventory, class_3914 context) {
        super(null, syncId);
        this.player = playerInventory.field_7546;
        method_7621(new class_1734(player, input, result, 0, 0, 0));
        for (int i = 0; i < 9; i++) {
            method_7621(new class_1735(input, i, 0, 0));
        }
        addPlayerSlots(playerInventory);
    }
}
