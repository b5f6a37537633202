// Stand-in for Minecraft's particle effect (not the real class): a particle of some type with its data.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
