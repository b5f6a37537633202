// Stand-in for Polymer's item utilities (not the real class): builds the client's stack plainly from the item's own answers.
package eu.pb4.polymer.core.api.item;

import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2960;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public final class PolymerItemUtils {
    private PolymerItemUtils() {
    }

    /** What a client is sent for a server stack: a Polymer item's own answer, any other stack as it is. */
    public static class_1799 getPolymerItemStack(class_1799 stack, @Nullable PacketContext context) {
        // Nothing in the mod reads the tooltip type, so none is passed.
        return stack.method_7909() instanceof PolymerItem item ? item.getPolymerItemStack(stack, null, context) : stack;
    }

    /** The vanilla item of getPolymerItem, with the stack's count and the model of getPolymerItemModel. */
    public static class_1799 createItemStack(class_1799 stack, class_1836 tooltipType, @Nullable PacketContext context) {
        PolymerItem item = (PolymerItem) stack.method_7909();
        // Only the count and the model carry over here, while Polymer also copies the server
        // stack's display components.
        class_1799 out = item.getPolymerItem(stack, context).method_7854();
        out.method_7939(stack.method_7947());
        class_2960 model = item.getPolymerItemModel(stack, context);
        if (model != null) {
            out.method_57379(class_9334.field_54199, model);
        }
        item.modifyBasePolymerItemStack(out, stack, context);
        return out;
    }
}
