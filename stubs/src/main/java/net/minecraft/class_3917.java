// Stand-in for Minecraft's screen handler type (not the real class): only a type a screen handler is built with.
package net.minecraft;

public final class class_3917<T extends class_1703> {
}
