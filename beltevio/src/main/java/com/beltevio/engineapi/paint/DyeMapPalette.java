package com.beltevio.engineapi.paint;

import java.util.List;

/**
 * Map colour bytes of the dye items. A map colour byte is the base colour id times four plus a
 * shade; shade 3 is used for every dye, which gives black the 119 that non-premium strokes may use.
 */
public final class DyeMapPalette {

    /** Dye colours in the game's order; white's base colour is 8, the others follow from 15. */
    private static final List<String> DYES = List.of(
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    private static final int SHADE = 3;

    private DyeMapPalette() {
    }

    /** Map colour of a dye item id such as {@code minecraft:red_dye}; -1 for anything else. */
    public static byte fromItemId(String itemId) {
        if (itemId == null || !itemId.startsWith("minecraft:") || !itemId.endsWith("_dye")) {
            // The -1 comes back as a byte, so callers must treat it as "no colour" rather than as
            // a map colour.
            return -1;
        }
        // The prefix and suffix are stripped, so minecraft:light_blue_dye looks up light_blue at
        // index 3.
        int i = DYES.indexOf(itemId.substring("minecraft:".length(), itemId.length() - "_dye".length()));
        if (i < 0) {
            return -1;
        }
        // Index 1 (orange) gives 15 and black at index 15 gives 29; 29*4+3 = 119, which still fits
        // in a byte.
        int base = i == 0 ? 8 : 14 + i;
        return (byte) (base * 4 + SHADE);
    }

    /** Ink sacs are not dyes, yet they draw black (map colour 119). */
    public static boolean isBlackDrawingItemId(String itemId) {
        return "minecraft:ink_sac".equals(itemId) || "minecraft:glow_ink_sac".equals(itemId);
    }
}
