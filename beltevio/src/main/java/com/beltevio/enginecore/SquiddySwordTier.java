/*
 * Lists the sword tiers and pairs each one with the path suffix used in item and model ids and
 * with the vanilla sword it references. SquiddyItems builds one sword per constant, in declaration
 * order.
 */
package com.beltevio.enginecore;

public enum SquiddySwordTier {
    WOODEN("wooden", "minecraft:wooden_sword"),
    STONE("stone", "minecraft:stone_sword"),
    IRON("iron", "minecraft:iron_sword"),
    /**
     * The suffix is "golden", not the constant's name, so ids read squiddy_golden_sword.
     */
    GOLD("golden", "minecraft:golden_sword"),
    DIAMOND("diamond", "minecraft:diamond_sword"),
    NETHERITE("netherite", "minecraft:netherite_sword"),
    COPPER("copper", "minecraft:copper_sword");

    private final String pathSuffix;
    private final String vanillaItemId;

    SquiddySwordTier(String pathSuffix, String vanillaItemId) {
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
