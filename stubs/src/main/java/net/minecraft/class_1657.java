// Stand-in for Minecraft's player (not the real class): name, inventory, ender chest, open screen and hands.
package net.minecraft;

import java.util.OptionalInt;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private final class_1730 enderChest = new class_1730();
    public final class_1723 field_7498;
    public class_1703 field_7512;

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(class_1299.field_6097, world);
        this.uuid = uuid;
        this.name = name;
        this.field_7498 = new class_1723(inventory, true, this);
        this.field_7512 = field_7498;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1730 method_7274() {
        return enderChest;
    }

    @Override
    protected double eyeHeight() {
        return 1.62;
    }

    public boolean method_5715() {
        // Always false here; in Minecraft it follows the entity's sneaking flag.
        return false;
    }

    public class_1799 method_5998(class_1268 hand) {
        return inventory.method_5438(hand == class_1268.field_5808 ? inventory.field_7545 : class_1661.OFF_HAND_SLOT);
    }

    /** Drops the stack as an item entity at the player's eyes. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_243 eyes = method_33571();
        class_1542 item = new class_1542(world, eyes.field_1352, eyes.field_1351 - 0.3, eyes.field_1350, stack);
        world.method_8649(item);
        return item;
    }

    /** Spawn protection and world borders are not modelled, so every position may be changed. */
    public boolean method_36971(class_3218 world, class_2338 pos) {
        return true;
    }

    /** Only a server player opens screens. */
    public OptionalInt method_17355(class_3908 factory) {
        return OptionalInt.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
