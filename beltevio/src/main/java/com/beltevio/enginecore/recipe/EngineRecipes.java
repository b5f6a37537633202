/*
 * Builds immutable recipe lists once, at class load. The shapeless list holds one recipe per
 * registered paintable plank, each combining a stick with the plank's vanilla reference block. The
 * smithing list holds three diamond-to-netherite upgrades. The discoverable* methods filter these
 * lists by a process-wide policy that applyPolicy can swap. Each of those methods reads the policy
 * once per call, so a concurrent swap cannot mix two policies within one result.
 */
package com.beltevio.enginecore.recipe;

import com.beltevio.enginecore.BlockRegistry;
import com.beltevio.enginecore.PaintablePlankBlock;

import java.util.ArrayList;
import java.util.List;

public final class EngineRecipes {
    public enum UnlockProfile {
        PAPER,
        FABRIC
    }

    /**
     * Built from BlockRegistry.PAINTABLE_PLANKS during class initialization, so that registry must
     * be filled by the time this class is first used.
     */
    public static final List<ShapelessRecipeSpec> SHAPELESS = buildAllShapeless();
    public static final List<SmithingTransformRecipeSpec> SMITHING_TRANSFORMS = buildAllSmithing();

    /**
     * volatile so a policy installed by applyPolicy on one thread is seen by readers on other
     * threads; it holds the defaults until applyPolicy is called.
     */
    private static volatile EngineRecipePolicy DISCOVERY_POLICY = EngineRecipePolicy.defaults();

    private EngineRecipes() {
    }

    public static synchronized void applyPolicy(EngineRecipePolicy policy) {
        // A null policy falls back to the defaults, so readers never see null.
        DISCOVERY_POLICY = policy != null ? policy : EngineRecipePolicy.defaults();
    }

    public static EngineRecipePolicy discoveryPolicy() {
        return DISCOVERY_POLICY;
    }

    public static List<ShapelessRecipeSpec> discoverableShapeless() {
        EngineRecipePolicy p = DISCOVERY_POLICY;
        List<ShapelessRecipeSpec> out = new ArrayList<>();
        for (ShapelessRecipeSpec spec : SHAPELESS) {
            if (isDiscoverable(spec, p)) {
                out.add(spec);
            }
        }
        return List.copyOf(out);
    }

    /**
     * The profile argument is not consulted; every profile gets the same list as the no-argument
     * overload.
     */
    public static List<ShapelessRecipeSpec> discoverableShapeless(UnlockProfile profile) {
        return discoverableShapeless();
    }

    public static List<SmithingTransformRecipeSpec> discoverableSmithingTransforms() {
        EngineRecipePolicy p = DISCOVERY_POLICY;
        // smithingNetheriteUpgrades defaults to false, so under the default policy this returns an
        // empty list.
        if (!p.smithingNetheriteUpgrades) {
            return List.of();
        }
        return SMITHING_TRANSFORMS;
    }

    public static List<String> legacyInkSquiddyShapelessRecipePaths() {
        return List.of(
            "squiddy_crafting_table",
            "squiddy_furnace_squid",
            "squiddy_wooden_sword",
            "squiddy_stone_sword",
            "squiddy_copper_sword",
            "squiddy_iron_sword",
            "squiddy_golden_sword",
            "squiddy_diamond_sword",
            "squiddy_netherite_sword",
            "squiddy_wooden_axe",
            "squiddy_stone_axe",
            "squiddy_copper_axe",
            "squiddy_iron_axe",
            "squiddy_golden_axe",
            "squiddy_diamond_axe",
            "squiddy_netherite_axe",
            "squiddy_wooden_pickaxe",
            "squiddy_stone_pickaxe",
            "squiddy_copper_pickaxe",
            "squiddy_iron_pickaxe",
            "squiddy_golden_pickaxe",
            "squiddy_diamond_pickaxe",
            "squiddy_netherite_pickaxe"
        );
    }

    private static boolean isDiscoverable(ShapelessRecipeSpec spec, EngineRecipePolicy p) {
        String path = spec.recipePath();
        // Only plank recipes are gated, by paintablePlanks; every other shapeless spec is
        // discoverable whatever the policy says.
        if (PaintablePlankBlock.isPaintablePlankEngineId(path)) {
            return p.paintablePlanks;
        }
        return true;
    }

    private static List<ShapelessRecipeSpec> buildAllShapeless() {
        List<ShapelessRecipeSpec> out = new ArrayList<>();
        for (PaintablePlankBlock plank : BlockRegistry.PAINTABLE_PLANKS) {
            // The recipe path is the item id minus the namespace prefix, e.g.
            // "squidserversitems:abc" gives "abc"; this relies on every plank id carrying that
            // prefix.
            String path = plank.getId().substring("squidserversitems:".length());
            out.add(new ShapelessRecipeSpec(
                path,
                List.of("minecraft:stick", plank.getVanillaReferenceBlockId()),
                plank.getId(),
                1
            ));
        }

        return List.copyOf(out);
    }

    private static List<SmithingTransformRecipeSpec> buildAllSmithing() {
        List<SmithingTransformRecipeSpec> out = new ArrayList<>();

        out.add(new SmithingTransformRecipeSpec(
            "upgrade_squiddy_diamond_sword_to_netherite",
            "minecraft:netherite_upgrade_smithing_template",
            "squidserversitems:squiddy_diamond_sword",
            "minecraft:netherite_ingot",
            "squidserversitems:squiddy_netherite_sword"
        ));
        out.add(new SmithingTransformRecipeSpec(
            "upgrade_squiddy_diamond_axe_to_netherite",
            "minecraft:netherite_upgrade_smithing_template",
            "squidserversitems:squiddy_diamond_axe",
            "minecraft:netherite_ingot",
            "squidserversitems:squiddy_netherite_axe"
        ));
        out.add(new SmithingTransformRecipeSpec(
            "upgrade_squiddy_diamond_pickaxe_to_netherite",
            "minecraft:netherite_upgrade_smithing_template",
            "squidserversitems:squiddy_diamond_pickaxe",
            "minecraft:netherite_ingot",
            "squidserversitems:squiddy_netherite_pickaxe"
        ));
        return List.copyOf(out);
    }
}
