// Stand-in for Minecraft's shared constants (not the real class): the game version this stand-in host plays.
package net.minecraft;

public final class class_155 {
    private class_155() {
    }

    private static final GameVersion VERSION = new GameVersion("1.21.8");

    public static GameVersion method_16673() {
        return VERSION;
    }

    /** The version object; the mod reads its name. */
    public record GameVersion(String name) {
        @Override
        public String toString() {
            return name;
        }
    }
}
