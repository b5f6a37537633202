/*
 * Tests the Bedrock resource pack export. It builds a small Java-style asset tree and checks the
 * zip, the manifest's engine version, the .lang text and the Bedrock texture folders. It also
 * checks the composed crafting-table icons, the Geyser item and block mapping files, and the usage
 * error. Further tests cover the isometric icon composer's face layout and the version comparison
 * the export relies on.
 */
package com.beltevio.enginecore.resourcepack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BedrockResourcePackExportCliTest {

    @TempDir
    Path dir;

    @Test
    void exportsPackAndGeyserMappings() throws Exception {
        // The asset tree holds blank 16x16 PNGs; only their paths and sizes matter here.
        Path assets = dir.resolve("assets/squidserversitems");
        png(assets.resolve("textures/item/squiddy_iron_sword_royal.png"));
        for (String face : new String[] {"top", "side_2", "front"}) {
            // Three faces of the crafting table's squid variant are enough for the export to
            // compose an item icon named squiddy_crafting_table_item_squid.
            png(assets.resolve("textures/block/squiddy_crafting_table_squid_" + face + ".png"));
        }
        Files.createDirectories(assets.resolve("lang"));
        // The value holds an '=', which the .lang output must escape.
        Files.writeString(assets.resolve("lang/en_us.json"), "{\"a.b\": \"x=y\"}");
        Path out = dir.resolve("out");

        BedrockResourcePackExportCli.main(new String[] {"--squid-assets", assets.toString(), "--output-dir", out.toString()});

        Set<String> names = new HashSet<>();
        try (ZipFile zip = new ZipFile(out.resolve("squidserversitems-bedrock.zip").toFile())) {
            zip.stream().map(ZipEntry::getName).forEach(names::add);
            String manifest = new String(zip.getInputStream(zip.getEntry("manifest.json")).readAllBytes());
            // Without --mc-version the engine version follows the mod's target version.
            assertTrue(manifest.replaceAll("\\s", "").contains("\"min_engine_version\":[1,21,5]"), manifest);
            // A JSON entry becomes one key=value line, and the '=' inside the value is written as
            // \=.
            assertEquals("a.b=x\\=y\n", new String(zip.getInputStream(zip.getEntry("texts/en_US.lang")).readAllBytes()));
        }
        // The Java item and block texture folders map to Bedrock's plural folders, next to the
        // composed icon and both texture index files.
        assertTrue(names.containsAll(Set.of("textures/items/squiddy_iron_sword_royal.png",
                "textures/blocks/squiddy_crafting_table_squid_top.png",
                "textures/items/squiddy_crafting_table_item_squid.png",
                "textures/item_texture.json", "textures/terrain_texture.json")), names.toString());
        String mappings = Files.readString(out.resolve("squidserversitems-geyser-mappings.json"));
        assertTrue(mappings.contains("\"custom_model_data\": 190007"), mappings);
        assertTrue(mappings.contains("\"minecraft:crafting_table\""), mappings);
        assertTrue(Files.readString(out.resolve("squidserversitems-geyser-block-mappings.json")).contains("minecraft:note_block"));

        // Without --squid-assets the command throws its usage message instead of exporting.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> BedrockResourcePackExportCli.main(new String[] {"--output-dir", out.toString()}));
        assertTrue(e.getMessage().startsWith("Usage: BedrockResourcePackExportCli"), e.getMessage());
    }

    /** Opaque RGB faces (no alpha channel) are composed into the shaded corner icon too. */
    @Test
    void composesCornerIconsFromOpaqueRgbFaces() throws Exception {
        Path assets = dir.resolve("assets/squidserversitems");
        // The faces here are RGB with no alpha channel, and this face set uses side_1 where the
        // first test used front.
        for (String face : new String[] {"top", "side_2", "side_1"}) {
            png(assets.resolve("textures/block/squiddy_crafting_table_royal_" + face + ".png"), BufferedImage.TYPE_INT_RGB);
        }
        Path out = dir.resolve("out");

        BedrockResourcePackExportCli.main(new String[] {"--squid-assets", assets.toString(), "--output-dir", out.toString()});

        try (ZipFile zip = new ZipFile(out.resolve("squidserversitems-bedrock.zip").toFile())) {
            ZipEntry icon = zip.getEntry("textures/items/squiddy_crafting_table_item_royal.png");
            // The 16-pixel faces come out as a 128-pixel icon.
            assertEquals(128, ImageIO.read(zip.getInputStream(icon)).getWidth());
        }
    }

    /** Top above, east on the left and north on the right, each face filling its own outline; RGB textures. */
    @Test
    void isometricCornerIconShowsTopEastAndNorth() {
        // Each face gets its own colour, so the pixels checked below show which argument lands
        // where.
        int[] rgb = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xff00ff};
        BufferedImage[] f = new BufferedImage[6];
        for (int i = 0; i < 6; i++) {
            f[i] = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int p = 0; p < 256; p++) {
                f[i].setRGB(p % 16, p / 16, rgb[i]);
            }
        }
        BufferedImage icon = MiniIsometricBlockIconComposer.composeCornerIcon(f[0], f[1], f[2], f[3], f[4], f[5], 64, 1f);
        // The third argument fills the top, and getRGB reports opaque pixels with alpha ff.
        assertEquals(0xff0000ff, icon.getRGB(32, 8));
        // The first argument fills the left face.
        assertEquals(0xffff0000, icon.getRGB(12, 36));
        // The sixth argument fills the right face.
        assertEquals(0xffff00ff, icon.getRGB(48, 36));
    }

    /** Suffixes are cut off, a missing patch is 0, and what cannot be parsed counts as new. */
    @Test
    void versionComparison() {
        // The -rc1 suffix is dropped, so this equals 1.21.4.
        assertEquals(0, MinecraftVersionCompare.compare("1.21.4-rc1", 1, 21, 4));
        // "1.21" counts as 1.21.0, which is below 1.21.1.
        assertTrue(MinecraftVersionCompare.compare("1.21", 1, 21, 1) < 0);
        // Parts compare as numbers, so minor 20 is below 21 whatever the patch, even 10.
        assertTrue(MinecraftVersionCompare.compare("1.20.10", 1, 21, 0) < 0);
        // A higher first part wins outright, so 26.1 is above any 1.x.
        assertTrue(MinecraftVersionCompare.compare("26.1", 1, 21, 9) > 0);
        assertTrue(MinecraftVersionCompare.isAtLeast1214("1.21.4"));
        assertFalse(MinecraftVersionCompare.isAtLeast1214("1.21.3"));
        // Text that cannot be parsed counts as new, so it passes the 1.21.4 check.
        assertTrue(MinecraftVersionCompare.isAtLeast1214("snapshot"));
        // A single number does not parse as a version.
        assertNull(MinecraftVersionCompare.parse("1"));
    }

    private static void png(Path p) throws Exception {
        // The default is ARGB; the RGB overload serves the opaque-face test.
        png(p, BufferedImage.TYPE_INT_ARGB);
    }

    private static void png(Path p, int type) throws Exception {
        Files.createDirectories(p.getParent());
        ImageIO.write(new BufferedImage(16, 16, type), "png", p.toFile());
    }
}
