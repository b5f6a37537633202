// Stand-in for Minecraft's recipe input inventory (not the real class): a crafting grid's slots.
package net.minecraft;

public interface class_8566 extends class_1263 {
}
