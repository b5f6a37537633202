// Stand-in for Polymer's interaction element (not the real class): a hitbox that hands uses and attacks to its handler.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.class_243;

public class InteractionElement implements VirtualElement {
    private final InteractionHandler handler;
    private class_243 offset;
    private float width;
    private float height;
    private boolean response;

    public InteractionElement(InteractionHandler handler) {
        this.handler = handler;
    }

    /** What a host calls when a player uses or attacks the hitbox. */
    public InteractionHandler getInteractionHandler() {
        return handler;
    }

    public void setOffset(class_243 offset) {
        this.offset = offset;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }
}
