/*
 * Lists the axe tiers and pairs each one with the path suffix used in item and model ids and with
 * the vanilla axe it references. SquiddyItems builds one axe per constant, in declaration order.
 */
package com.beltevio.enginecore;

public enum SquiddyAxeTier {
    WOODEN("wooden", "minecraft:wooden_axe"),
    STONE("stone", "minecraft:stone_axe"),
    IRON("iron", "minecraft:iron_axe"),
    /**
     * The suffix is "golden", not the constant's name, so ids read squiddy_golden_axe.
     */
    GOLD("golden", "minecraft:golden_axe"),
    DIAMOND("diamond", "minecraft:diamond_axe"),
    NETHERITE("netherite", "minecraft:netherite_axe"),
    COPPER("copper", "minecraft:copper_axe");

    private final String pathSuffix;
    private final String vanillaItemId;

    SquiddyAxeTier(String pathSuffix, String vanillaItemId) {
        this.pathSuffix = pathSuffix;
        this.vanillaItemId = vanillaItemId;
    }

    public String pathSuffix() {
        return pathSuffix;
    }

    public String vanillaItemId() {
        return vanillaItemId;
    }
}
