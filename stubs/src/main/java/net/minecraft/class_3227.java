// Stand-in for Minecraft's server lighting provider (not the real class): the stand-in computes no light, so a recheck does nothing.
package net.minecraft;

public class class_3227 {
    public void method_15513(class_2338 pos) {
    }
}
