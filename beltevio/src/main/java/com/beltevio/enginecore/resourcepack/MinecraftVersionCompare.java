package com.beltevio.enginecore.resourcepack;

/**
 * Semver-style comparison for {@code major.minor.patch} Minecraft version strings (a {@code -suffix} is ignored).
 */
public final class MinecraftVersionCompare {

    private MinecraftVersionCompare() {
    }

    /** {@code true} if {@code version} is treated as {@code >= 1.21.4}. Unknown/unparsed versions default to true. */
    public static boolean isAtLeast1214(String version) {
        return compare(version, 1, 21, 4) >= 0;
    }

    /**
     * @return negative if {@code version} is less than {@code major.minor.patch}, zero if equal, positive if greater.
     *     If {@code version} cannot be parsed, returns positive.
     */
    public static int compare(String version, int major, int minor, int patch) {
        int[] v = parse(version);
        if (v == null) {
            // Unparsable versions compare as greater, which makes isAtLeast1214 true for them.
            return 1;
        }
        if (v[0] != major) {
            return Integer.compare(v[0], major);
        }
        if (v[1] != minor) {
            return Integer.compare(v[1], minor);
        }
        return Integer.compare(v[2], patch);
    }

    /**
     * Returns {major, minor, patch}, or null if blank, fewer than two parts or non-numeric. A
     * missing patch counts as 0, so "1.21" parses to {1, 21, 0}. Parts beyond the third are
     * ignored.
     */
    public static int[] parse(String version) {
        if (version == null || version.isBlank()) {
            return null;
        }
        String s = version.trim();
        // A dash at index 0 is not treated as a suffix, so "-1.2" keeps its dash and is parsed
        // from the whole string.
        int dash = s.indexOf('-');
        if (dash > 0) {
            s = s.substring(0, dash);
        }
        String[] parts = s.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            int maj = Integer.parseInt(parts[0]);
            int min = Integer.parseInt(parts[1]);
            int pat = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
            return new int[]{maj, min, pat};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
