package com.beltevio.enginecore.painttablet;

/**
 * Non-premium accounts may only commit map color {@code 119}.
 * Premium unlocks the full dye palette.
 */
public final class PremiumPaintPolicy {
    private PremiumPaintPolicy() {
    }

    /**
     * @param mapColorId internal map color id; {@code 119} is the only id allowed without premium.
     */
    public static boolean strokeAllowed(boolean premiumAccount, byte mapColorId) {
        // The same 119 as DEFAULT_NON_DYE_COLOR_ID, so dye-less strokes pass for everyone.
        return premiumAccount || mapColorId == 119;
    }
}
