// Stand-in for Polymer's virtual element (not the real class): only what this mod calls.
package eu.pb4.polymer.virtualentity.api.elements;

import net.minecraft.class_1268;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public interface VirtualElement {
    /** Nothing is sent anywhere here, so an element's tick has no work by default. */
    default void tick() {
    }

    /** What a player's use or attack on an element is handed to. */
    interface InteractionHandler {
        default void interact(class_3222 player, class_1268 hand) {
        }

        default void interactAt(class_3222 player, class_1268 hand, class_243 pos) {
        }

        default void attack(class_3222 player) {
        }
    }
}
