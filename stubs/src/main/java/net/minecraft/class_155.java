// Stand-in for Minecraft's shared constants (not the real class): the game version this stand-in host plays.
package net.minecraft;

public final class class_155 {
    private class_155() {
    }

    /** 1.21.8, unless the system property stubs.gameVersion names another release (tests of version choices). */
    public static GameVersion method_16673() {
        return new GameVersion(System.getProperty("stubs.gameVersion", "1.21.8"));
    }

    /** The version object; the mod reads its name. */
    public record GameVersion(String name) {
        @Override
        public String toString() {
            return name;
        }
    }
}
