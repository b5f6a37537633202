// Stand-in for Minecraft's abstract furnace block entity (not the real class): three slots and a burn time the test can set, no smelting.
package net.minecraft;

public abstract class class_2609 extends class_2586 implements class_1263, class_3908 {
    // Input, fuel and output.
    private final class_1799[] slots = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037};
    // Index 0 is the remaining burn time, as the furnace screen reads it; the rest stay 0.
    private final int[] properties = new int[4];

    protected final class_3913 field_17374 = new class_3913() {
        @Override
        public int method_17390(int index) {
            return properties[index];
        }

        @Override
        public void method_17391(int index, int value) {
            properties[index] = value;
        }

        @Override
        public int method_17389() {
            return properties.length;
        }
    };

    protected class_2609(class_2591<?> type, class_2338 pos, class_2680 state, class_3956 recipeType) {
        super(type, pos, state);
    }

    /** The furnace's own tick: burn time runs down by one; no fuel or recipes are looked at. */
    public static void method_31651(class_3218 world, class_2338 pos, class_2680 state, class_2609 blockEntity) {
        // Unlike Minecraft, the block's lit property is never changed here, even when burn time
        // runs out.
        if (blockEntity.properties[0] > 0) {
            blockEntity.properties[0]--;
        }
    }

    /** Sets the remaining burn time (what a burning fuel would give), so a test can light the furnace. */
    public void setBurnTimeForTest(int ticks) {
        properties[0] = ticks;
    }

    @Override
    public int method_5439() {
        return slots.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    protected abstract class_2561 method_17823();

    protected abstract class_1703 method_5465(int syncId, class_1661 playerInventory);

    @Override
    public class_2561 method_5476() {
        return method_17823();
    }

    @Override
    public class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player) {
        return method_5465(syncId, playerInventory);
    }
}
