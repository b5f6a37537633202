/*
 * Holds fixed promotional strings, a plain link label and two sentence prefixes, for callers that
 * build shop messages.
 */
package com.beltevio.enginecore;

/**
 * Plain-text promotional copy.
 */
public final class BeltevioPromoCopy {

    /** Plain-text path (no scheme). */
    public static final String LINK_LABEL = "shop.example/item-shop";

    public static final String PREMIUM_COLORING_REQUIRES_PREMIUM_PREFIX =
            "Colors other than black requires Example Premium ";

    /**
     * With blockWord true this gives "You can change the look of this block at "; the trailing
     * space lets text follow directly.
     */
    public static String firstCraftChangeLookPrefix(boolean blockWord) {
        return "You can change the look of this " + (blockWord ? "block" : "item") + " at ";
    }

    private BeltevioPromoCopy() {}
}
