// Stand-in for Minecraft's tracked data key (not the real class): a typed key, only named by an accessor mixin.
package net.minecraft;

public final class class_2940<T> {
}
