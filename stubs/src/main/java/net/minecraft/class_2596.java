// Stand-in for Minecraft's packet (not the real class): what a network handler is sent and records.
package net.minecraft;

public interface class_2596<T> {
}
