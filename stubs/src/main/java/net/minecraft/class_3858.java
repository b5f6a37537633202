// Stand-in for Minecraft's furnace screen handler (not the real class): furnace slots, properties and player slots.
package net.minecraft;

/**
 * Builds three plain slots at 0,0, then the player's slots; unlike Minecraft's furnace handler, it
 * has no fuel or output slot types and never registers the property delegate.
 */
public class class_3858 extends class_1703 {
    private final class_1263 inventory;
    private final class_3913 propertyDelegate;

    public class_3858(int syncId, class_1661 playerInventory) {
        this(syncId, playerInventory, new class_1277(3), arrayProperties(4));
    }

    public class_3858(int syncId, class_1661 playerInventory, class_1263 inventory, class_3913 propertyDelegate) {
        super(null, syncId);
        this.inventory = inventory;
        this.propertyDelegate = propertyDelegate;
        for (int i = 0; i < 3; i++) {
            method_7621(new class_1735(inventory, i, 0, 0));
        }
        addPlayerSlots(playerInventory);
    }

    private static class_3913 arrayProperties(int size) {
        int[] values = new int[size];
        return new class_3913() {
            @Override
            public int method_17390(int index) {
                return values[index];
            }

            @Override
            public void method_17391(int index, int value) {
                values[index] = value;
            }

            @Override
            public int method_17389() {
                return values.length;
            }
        };
    }
}
