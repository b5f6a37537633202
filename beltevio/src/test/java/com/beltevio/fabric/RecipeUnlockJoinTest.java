/*
 * Starts the mod's test server, joins players, ticks it, and then checks each player's recipe book
 * and the unlock notices found among that player's recorded packets. The helper notices filters a
 * player's sentPackets for UnlockNotice packets, so each check reads only what that one player was
 * sent. Tests follow the order start, join, tick, assert, and one test disconnects a player after
 * 3 ticks to check that nothing arrives later. The nested KeyedRecipe checks that
 * RecipeIdReflection finds an id through an instance accessor when a static factory sits beside
 * it.
 */
package com.beltevio.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.beltevio.fabric.compat.RecipeIdReflection;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3222;
import net.minecraft.class_3441;
import org.junit.jupiter.api.Test;

/** Job 10: the mod's recipes are unlocked in a joining player's recipe book, with one toast. */
class RecipeUnlockJoinTest {
    /**
     * The eleven wood names become ids of the form squidserversitems:paintable_<wood>_plank, so
     * "oak" gives paintable_oak_plank; because this is a Set, comparing it with a notice's recipes
     * ignores their order.
     */
    private static final Set<class_2960> PLANK_RECIPES = Stream.of("oak", "spruce", "birch", "jungle", "acacia",
                    "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped")
            .map(w -> class_2960.method_60655("squidserversitems", "paintable_" + w + "_plank"))
            .collect(Collectors.toSet());
    private static final class_2960 SWORD_UPGRADE =
            class_2960.method_60655("squidserversitems", "upgrade_squiddy_diamond_sword_to_netherite");

    /**
     * Keeps only UnlockNotice packets, in the order they were sent; any other packet the player
     * received is ignored.
     */
    private static List<class_3441.UnlockNotice> notices(class_3222 player) {
        return player.field_13987.sentPackets.stream()
                .filter(p -> p instanceof class_3441.UnlockNotice)
                .map(p -> (class_3441.UnlockNotice) p)
                .toList();
    }

    @Test
    void joiningPlayersGetThePlankRecipesWithOneToast() {
        class_3176 server = ModTestHost.startServer();
        List<class_3222> players = List.of(ModTestHost.join(server, "RecipeAnna"), ModTestHost.join(server, "RecipeBen"));
        // 125 ticks leaves room for the join-time unlock, including any later attempts, to finish
        // before the checks run.
        ModTestHost.tick(server, 125);

        for (class_3222 player : players) {
            PLANK_RECIPES.forEach(id -> assertTrue(player.method_14253().method_14878(id), id::toString));
            // The smithing upgrades are shipped and loaded, but the default policy keeps them out.
            assertFalse(player.method_14253().method_14878(SWORD_UPGRADE));
            List<class_3441.UnlockNotice> sent = notices(player);
            // Exactly one notice per player: all plank recipes must arrive together in a single
            // packet, so a split batch or a repeat fails here.
            assertEquals(1, sent.size());
            assertTrue(sent.get(0).showToast());
            // Set.copyOf makes the check ignore order; the notice must hold exactly the plank
            // recipes, so the sword upgrade appearing in it would fail this check.
            assertEquals(PLANK_RECIPES, Set.copyOf(sent.get(0).recipes()));
        }
    }

    /** A recipe whose id only a plain accessor gives, beside a static factory. */
    static final class KeyedRecipe {
        private final String path;

        KeyedRecipe(String path) {
            this.path = path;
        }

        static KeyedRecipe empty() {
            return new KeyedRecipe("empty");
        }

        /**
         * An instance accessor with no arguments; empty() is a static method on the same class, so
         * the reflection must pass over it to reach this one.
         */
        class_2960 recipeKey() {
            return class_2960.method_60655("squidserversitems", path);
        }
    }

    @Test
    void recipeIdIsReadPastAStaticMethod() {
        // The expected id uses the same namespace and path that recipeKey builds, so equality
        // shows the accessor's own result was returned.
        assertEquals(class_2960.method_60655("squidserversitems", "paintable_oak_plank"),
                RecipeIdReflection.tryExtractRecipeId(new KeyedRecipe("paintable_oak_plank")));
    }

    @Test
    void playerWhoKnowsThemAllIsSentNothing() {
        class_3176 server = ModTestHost.startServer();
        class_3222 player = ModTestHost.join(server, "RecipeCara");
        ModTestHost.tick(server, 125);
        // The first session must produce its one notice, so the empty list after rejoining shows
        // the book was remembered, not that sending never worked.
        assertEquals(1, notices(player).size());
        server.disconnect(player);

        // The same player, book and all, joins again in a new session.
        server.join(player);
        ModTestHost.tick(server, 125);
        assertEquals(List.of(), notices(player));
    }

    @Test
    void playerWhoLeavesBeforeTheFirstRetryGetsNothing() {
        class_3176 server = ModTestHost.startServer();
        class_3222 player = ModTestHost.join(server, "RecipeDan");
        // Only 3 ticks pass before the player leaves, so the later 125 ticks run with the player
        // gone, and they must produce neither a notice nor an unlock.
        ModTestHost.tick(server, 3);
        server.disconnect(player);
        ModTestHost.tick(server, 125);

        assertEquals(List.of(), notices(player));
        // Checks the book as well as the packets, so a recipe unlocked without a notice being sent
        // would also fail.
        PLANK_RECIPES.forEach(id -> assertFalse(player.method_14253().method_14878(id), id::toString));
    }
}
