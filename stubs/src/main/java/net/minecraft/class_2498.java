// Stand-in for Minecraft's block sound group (not the real class): volume, pitch, break and place sounds.
package net.minecraft;

public class class_2498 {
    // The two groups the stand-in's vanilla blocks use.
    static final class_2498 STONE = of("stone");
    static final class_2498 WOOD = of("wood");

    private final float volume;
    private final float pitch;
    private final class_3414 breakSound;
    private final class_3414 placeSound;

    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    private static class_2498 of(String material) {
        return new class_2498(1.0F, 1.0F,
                class_3414.method_47908(class_2960.method_60655("minecraft", "block." + material + ".break")),
                class_3414.method_47908(class_2960.method_60655("minecraft", "block." + material + ".place")));
    }

    public float method_10597() {
        return volume;
    }

    public float method_10599() {
        return pitch;
    }

    public class_3414 method_10595() {
        return breakSound;
    }

    public class_3414 method_10598() {
        return placeSound;
    }
}
