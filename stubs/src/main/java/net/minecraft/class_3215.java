// Stand-in for Minecraft's server chunk manager (not the real class): only the lighting provider this mod asks for.
package net.minecraft;

public class class_3215 {
    private final class_3227 lightingProvider = new class_3227();

    public class_3227 method_17293() {
        return lightingProvider;
    }
}
