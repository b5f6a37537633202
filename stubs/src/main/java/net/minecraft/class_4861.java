// Stand-in for Minecraft's forging screen handler (not the real class): input slots, the output and the player's slots.
package net.minecraft;

public abstract class class_4861 extends class_1703 {
    // Named as the accessor mixin reads them.
    protected final class_1263 input;
    protected final class_1731 output = new class_1731();
    protected final class_1657 player;

    protected class_4861(class_3917<?> type, int syncId, class_1661 playerInventory, class_3914 context, int inputSlots) {
        super(type, syncId);
        this.player = playerInventory.field_7546;
        this.input = new class_1277(inputSlots);
        for (int i = 0; i < inputSlots; i++) {
            method_7621(new class_1735(input, i, 0, 0));
        }
        method_7621(new class_1735(output, 0, 0, 0));
        addPlayerSlots(playerInventory);
    }
}
