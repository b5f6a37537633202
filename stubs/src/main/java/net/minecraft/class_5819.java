// Stand-in for Minecraft's random source (not the real class): only what this mod calls.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random = new Random();

    public double method_43058() {
        return random.nextDouble();
    }
}
