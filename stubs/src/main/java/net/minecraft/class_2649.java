// Stand-in for Minecraft's inventory (screen contents) packet (not the real class): copies of the slot stacks and the cursor.
package net.minecraft;

import java.util.List;

public record class_2649(int syncId, int revision, List<class_1799> contents, class_1799 cursorStack)
        implements class_2596<Object> {
}
