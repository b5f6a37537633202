// Stand-in for Minecraft's tooltip type (not the real class): passed through to Polymer only.
package net.minecraft;

/**
 * No methods, unlike the real tooltip type.
 */
public interface class_1836 {
}
