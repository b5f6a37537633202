// Stand-in for Minecraft's screen handler (not the real class): slots, cursor, and content updates sent to its player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    public final int field_7763;
    private class_1799 cursorStack = class_1799.field_8037;
    private int revision;
    /** The player the screen is open for; set when a server player opens it. */
    class_3222 viewer;

    protected class_1703(class_3917<?> type, int syncId) {
        this.field_7763 = syncId;
    }

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    /** Adds the 36 main slots of the player's inventory, as the vanilla screens do. */
    protected void addPlayerSlots(class_1661 playerInventory) {
        // Slots go in index order 0-35; Minecraft's screens add 9-35 first, then hotbar 0-8.
        for (int i = 0; i < 36; i++) {
            method_7621(new class_1735(playerInventory, i, 0, 0));
        }
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public class_1799 method_34255() {
        return cursorStack;
    }

    public void method_34254(class_1799 stack) {
        this.cursorStack = stack;
    }

    public void method_7623() {
        if (viewer == null || viewer.field_13987 == null) {
            return;
        }
        List<class_1799> contents = new ArrayList<>();
        for (class_1735 slot : field_7761) {
            contents.add(slot.method_7677().method_7972());
        }
        viewer.field_13987.method_14364(new class_2649(field_7763, ++revision, contents, cursorStack.method_7972()));
    }

    /** Screens stay valid and shift-clicks move nothing unless a handler says otherwise. */
    public boolean method_7597(class_1657 player) {
        return true;
    }

    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }
}
