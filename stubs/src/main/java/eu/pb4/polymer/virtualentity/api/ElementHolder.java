// Stand-in for Polymer's virtual element holder (not the real class): holds its elements and the attachment that places it.
package eu.pb4.polymer.virtualentity.api;

import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.VirtualElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ElementHolder {
    private final List<VirtualElement> elements = new ArrayList<>();
    @Nullable
    private ChunkAttachment attachment;

    /**
     * This stub neither tells the element its holder nor shows it to watching players, as Polymer
     * does.
     */
    public <T extends VirtualElement> T addElement(T element) {
        elements.add(element);
        return element;
    }

    public void removeElement(VirtualElement element) {
        elements.remove(element);
    }

    public List<VirtualElement> getElements() {
        return elements;
    }

    /** Called each server tick while attached with a ticking attachment. */
    public void tick() {
        for (VirtualElement element : List.copyOf(elements)) {
            element.tick();
        }
    }

    /** Detaches the holder and drops its elements. */
    public void destroy() {
        if (attachment != null) {
            attachment.destroy();
        }
        elements.clear();
    }

    @Nullable
    public ChunkAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(@Nullable ChunkAttachment attachment) {
        this.attachment = attachment;
    }
}
