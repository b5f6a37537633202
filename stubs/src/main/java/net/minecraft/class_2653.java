// Stand-in for Minecraft's screen slot update packet (not the real class): one slot's stack.
package net.minecraft;

public record class_2653(int syncId, int revision, int slot, class_1799 stack) implements class_2596<Object> {
}
