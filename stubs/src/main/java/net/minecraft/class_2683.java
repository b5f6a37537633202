// Stand-in for Minecraft's map update packet (not the real class): the map id, scale, lock, decorations and changed colours.
package net.minecraft;

import java.util.Collection;

public record class_2683(class_9209 mapId, byte scale, boolean locked, Collection<class_20> decorations,
        class_22.class_5637 updateData) implements class_2596<Object> {
}
