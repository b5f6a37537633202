// Stand-in for Minecraft's living entity (not the real class): the hand an item is being used with, if any.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private class_1268 activeHand;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** Starts using the item in the hand (as holding the use button does). */
    public void method_6019(class_1268 hand) {
        this.activeHand = hand;
    }

    public void method_6021() {
        this.activeHand = null;
    }

    public boolean method_6115() {
        return activeHand != null;
    }

    public class_1268 method_6058() {
        return activeHand != null ? activeHand : class_1268.field_5808;
    }
}
