// Stand-in for Minecraft's smithing screen handler (not the real class): input slots and output; no recipes.
package net.minecraft;

public class class_4862 extends class_4861 {
    public class_4862(int syncId, class_1661 playerInventory, class_3914 context) {
        super(null, syncId, playerInventory, context, 3);
    }

    /** Rebuilds the output from the inputs; recipes are not matched here, so the output stays as it is. */
    public void method_24928() {
    }
}
