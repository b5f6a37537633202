// Stand-in for Polymer's item display element (not the real class): holds the shown stack, yaw, brightness and scale.
package eu.pb4.polymer.virtualentity.api.elements;

import eu.pb4.polymer.virtualentity.api.tracker.DataTrackerLike;
import eu.pb4.polymer.virtualentity.api.tracker.DisplayTrackedData;

import net.minecraft.class_1799;
import net.minecraft.class_8104;

import org.jetbrains.annotations.Nullable;

public class ItemDisplayElement implements VirtualElement {
    private final DataTrackerLike dataTracker = new DataTrackerLike();
    private float yaw;
    @Nullable
    private class_8104 brightness;
    private final float[] scale = {1.0F, 1.0F, 1.0F};

    public ItemDisplayElement() {
        this(class_1799.field_8037);
    }

    public ItemDisplayElement(class_1799 stack) {
        setItem(stack);
    }

    /** The stack lives in the tracker, so a direct tracker write is what getItem answers. */
    public void setItem(class_1799 stack) {
        dataTracker.set(DisplayTrackedData.Item.ITEM, stack, false);
    }

    public class_1799 getItem() {
        return (class_1799) dataTracker.get(DisplayTrackedData.Item.ITEM);
    }

    public DataTrackerLike getDataTracker() {
        return dataTracker;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getYaw() {
        return yaw;
    }

    public void setBrightness(@Nullable class_8104 brightness) {
        this.brightness = brightness;
    }

    public void setScale(float x, float y, float z) {
        scale[0] = x;
        scale[1] = y;
        scale[2] = z;
    }
}
