/*
 * Lists the pickaxe tiers and pairs each one with the path suffix used in item and model ids and
 * with the vanilla pickaxe it references. SquiddyItems builds one pickaxe per constant, in
 * declaration order.
 */
package com.beltevio.enginecore;

public enum SquiddyPickaxeTier {
    WOODEN("wooden", "minecraft:wooden_pickaxe"),
    STONE("stone", "minecraft:stone_pickaxe"),
    IRON("iron", "minecraft:iron_pickaxe"),
    /**
     * The suffix is "golden", not the constant's name, so ids read squiddy_golden_pickaxe.
     */
    GOLD("golden", "minecraft:golden_pickaxe"),
    DIAMOND("diamond", "minecraft:diamond_pickaxe"),
    NETHERITE("netherite", "minecraft:netherite_pickaxe"),
    COPPER("copper", "minecraft:copper_pickaxe");

    private final String pathSuffix;
    private final String vanillaItemId;

    SquiddyPickaxeTier(String pathSuffix, String vanillaItemId) {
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
