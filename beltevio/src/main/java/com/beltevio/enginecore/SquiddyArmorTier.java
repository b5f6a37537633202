package com.beltevio.enginecore;

/**
 * Each tier pairs the id path segment with the vanilla armor it mirrors.
 */
public enum SquiddyArmorTier {
    /**
     * Declaration order sets the tier ordinal in SquiddyArmor.customModelData; a new tier appended
     * at the end would take 190756 to 190763.
     */
    LEATHER("leather"),
    /**
     * The suffix is "chainmail", matching the vanilla "chainmail_helmet".
     */
    CHAIN("chainmail"),
    IRON("iron"),
    /**
     * The suffix is "golden", matching the vanilla "golden_helmet".
     */
    GOLD("golden"),
    DIAMOND("diamond"),
    NETHERITE("netherite"),
    COPPER("copper");

    private final String pathSuffix;

    SquiddyArmorTier(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    public String pathSuffix() {
        return pathSuffix;
    }

    /**
     * Vanilla item of this tier in the slot, e.g. "minecraft:golden_boots"; never null.
     */
    public String vanillaItemId(SquiddyArmorSlot slot) {
        return "minecraft:" + pathSuffix + "_" + slot.pathSuffix();
    }
}
