// Stand-in for Minecraft's player screen handler (not the real class): every slot of the player's inventory.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(null, 0);
        // Screen slot i is inventory slot i here, unlike Minecraft's layout.
        for (int i = 0; i < inventory.method_5439(); i++) {
            method_7621(new class_1735(inventory, i, 0, 0));
        }
    }
}
