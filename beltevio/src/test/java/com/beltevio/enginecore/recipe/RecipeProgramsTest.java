/*
 * Tests the recipe datapack export command and the generator. The folder name and JSON shape are
 * picked from the Minecraft version passed in, and both write 14 recipe files.
 */
package com.beltevio.enginecore.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeProgramsTest {

    @TempDir
    Path dir;

    /** The folder turns singular at 1.21; the legacy item shape lasts up to 1.20.4, string ingredients start at 1.21.2. */
    @Test
    void exportPicksFolderAndFormatByVersion() throws Exception {
        // Each row holds the version, the expected folder name, and text that must appear in the
        // oak plank recipe; only the 1.21.4 row expects the ingredient as a bare string.
        String[][] cases = {
                {"1.20.4", "recipes", "\"item\": \"minecraft:stick\""},
                {"1.20.6", "recipes", "\"item\": \"minecraft:stick\""},
                {"1.21", "recipe", "\"item\": \"minecraft:stick\""},
                {"1.21.4", "recipe", "\"minecraft:stick\","},
        };
        for (String[] c : cases) {
            Path out = dir.resolve(c[0]);
            RecipeDatapackExportCli.main(new String[] {"--mc-version", c[0], "--output-dir", out.toString()});
            Path recipes = out.resolve("data/squidserversitems/" + c[1]);
            // Each version produces the same 14 recipe files; only their location and shape
            // change.
            assertEquals(14, Files.list(recipes).count(), c[0]);
            String oak = Files.readString(recipes.resolve("paintable_oak_plank.json"));
            assertTrue(oak.contains(c[2]), c[0] + ": " + oak);
            // Results name their item by "item" up to 1.20.4 and by "id" after.
            assertEquals(c[0].equals("1.20.4"), oak.contains("\"item\": \"squidserversitems:paintable_oak_plank\""), c[0]);
        }
    }

    @Test
    void generatorWritesIntoGivenRoot() throws Exception {
        // The generator takes the datapack root as its only argument and writes into the singular
        // recipe folder.
        RecipeDatapackGenerator.main(new String[] {dir.toString()});
        Path recipes = dir.resolve("data/squidserversitems/recipe");
        assertEquals(14, Files.list(recipes).count());
        String sword = Files.readString(recipes.resolve("upgrade_squiddy_diamond_sword_to_netherite.json"));
        assertTrue(sword.contains("\"id\": \"squidserversitems:squiddy_netherite_sword\""), sword);
        // No plural folder is written alongside the singular one.
        assertFalse(Files.exists(dir.resolve("data/squidserversitems/recipes")));
    }
}
