// Stand-in for Minecraft's registry wrapper (not the real class): only its nested lookup type is named here.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
