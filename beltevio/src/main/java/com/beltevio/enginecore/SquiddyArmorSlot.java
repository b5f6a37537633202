package com.beltevio.enginecore;

/**
 * Armor slots; the suffix is the one vanilla armor item ids end with.
 */
public enum SquiddyArmorSlot {
    /**
     * Declaration order is the slot ordinal in SquiddyArmor.customModelData; reordering shifts
     * every armor code.
     */
    HELMET("helmet"),
    CHESTPLATE("chestplate"),
    LEGGINGS("leggings"),
    BOOTS("boots");

    private final String pathSuffix;

    SquiddyArmorSlot(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    public String pathSuffix() {
        return pathSuffix;
    }
}
