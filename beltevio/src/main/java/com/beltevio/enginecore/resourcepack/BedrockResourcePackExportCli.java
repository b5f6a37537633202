/*
 * Builds a Bedrock resource pack zip from a Java-layout assets folder, and writes two Geyser
 * mapping JSON files next to it. main parses the flags, loads a classpath config and resolves the
 * manifest engine version. writeZip then streams entries in a fixed order: manifest, optional
 * item-frame extras, lang file, copied PNGs, composed crafting table and furnace icons, and
 * finally the item and terrain atlases. Every texture written is recorded in a shared list of
 * ExportedTexture zip paths. The icon composers check that list to skip icons already present, and
 * the atlas and Geyser item writers read it once all textures are in. The Geyser block mapping
 * file is built from fixed tables and does not depend on that list.
 */
package com.beltevio.enginecore.resourcepack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes a Bedrock pack zip: {@code manifest.json}, textures, {@code texts/en_US.lang}, atlases.
 * <ul>
 *   <li>Crafting table item icons are composed at 128px from {@code top} + <code>side_2</code> (east) + <code>front</code> (squid) or <code>side_1</code> (royal/paper), with the north PNG shaded to 78% brightness.</li>
 *   <li>Without {@code --mc-version}, the manifest {@code min_engine_version} is resolved for
 *       {@link ResourcePackFormats#defaultTargetMinecraftVersion()}.</li>
 *   <li>If {@code includeInvisibleItemFrameOverride} in {@code bedrock-resource-pack.json}, adds {@code blocks.json},
 *       transparent {@code textures/squidserversitems/invisible_map_frame.png}, and an {@code itemframe_background}
 *       entry in {@code textures/item_texture.json} pointing at that texture.</li>
 *   <li>Java {@code textures/item} and {@code textures/block} PNGs are written to <strong>textures/items</strong> and <strong>textures/blocks</strong>.</li>
 *   <li>Geyser: JSON mappings for each exported {@code squiddy_*_sword_*} / {@code squiddy_*_axe_*} /
 *       {@code squiddy_*_pickaxe_*} / {@code squiddy_crafting_table_item_*} / {@code squiddy_furnace_item_*} item, plus
 *       custom-block mappings on {@code minecraft:note_block} states. Copper pickaxes use {@code minecraft:iron_pickaxe} as the Java host item.</li>
 * </ul>
 */
public final class BedrockResourcePackExportCli {

    /**
     * Prefix of every atlas key and Geyser identifier produced here, joined with "." for texture
     * keys and ":" for item and model identifiers.
     */
    private static final String NAMESPACE = "squidserversitems";
    /**
     * Matches a bare file name only; group 1 is the tier, group 2 the variant. Swords spell the
     * gold tier "gold", while the axe and pickaxe patterns use "golden", and each lookup below
     * follows its own spelling.
     */
    private static final Pattern SWORD_TEX = Pattern.compile(
            "^squiddy_(wooden|stone|iron|gold|diamond|netherite)_sword_(squid|royal|paper)\\.png$");
    private static final Pattern AXE_TEX = Pattern.compile(
            "^squiddy_(wooden|stone|iron|golden|diamond|netherite)_axe_(squid|royal|paper)\\.png$");
    /**
     * Copper is accepted by this pattern alone; vanillaPickaxeId has no copper arm, so
     * writeGeyserMappingsJson routes it to the iron pickaxe.
     */
    private static final Pattern PICKAXE_TEX = Pattern.compile(
            "^squiddy_(wooden|stone|iron|golden|diamond|netherite|copper)_pickaxe_(squid|royal|paper)\\.png$");
    /**
     * Crafting table and furnace icon names carry only the variant group; their Java host item is
     * fixed per pattern.
     */
    private static final Pattern CRAFTING_TEX = Pattern.compile(
            "^squiddy_crafting_table_item_(squid|royal|paper)\\.png$");
    private static final Pattern FURNACE_ITEM_TEX = Pattern.compile(
            "^squiddy_furnace_item_(squid|royal|paper)\\.png$");

    /** Size of the synthetic crafting table item icons (pack {@code textures/items/}). */
    private static final int CRAFTING_TABLE_ITEM_ICON_SIZE = 128;

    /** Size of the synthetic furnace item icons (pack {@code textures/items/}). */
    private static final int FURNACE_ITEM_ICON_SIZE = 128;

    /** North (front) face brightness for synthetic crafting table corner icons (0–1). */
    private static final float CRAFTING_TABLE_NORTH_FACE_SHADE = 0.78f;

    /** North (front) face brightness for synthetic furnace corner icons (0–1). */
    private static final float FURNACE_NORTH_FACE_SHADE = 0.78f;

    /**
     * Geyser {@code destructible_by_mining} values for the custom blocks.
     */
    private static final int GEYSER_CRAFTING_TABLE_DESTRUCTIBLE_SECONDS = 4;
    private static final int GEYSER_FURNACE_DESTRUCTIBLE_SECONDS = 6;

    /**
     * Block textures referenced by the Geyser custom block mappings via {@code textures/terrain_texture.json}.
     */
    private static final List<String> REQUIRED_GEYSER_BLOCK_TEXTURE_ZIPS = List.of(
            "textures/blocks/squiddy_crafting_table_squid_top.png",
            "textures/blocks/squiddy_crafting_table_squid_bottom.png",
            "textures/blocks/squiddy_crafting_table_squid_front.png",
            "textures/blocks/squiddy_crafting_table_squid_side_1.png",
            "textures/blocks/squiddy_crafting_table_squid_side_2.png",
            "textures/blocks/squiddy_crafting_table_royal_top.png",
            "textures/blocks/squiddy_crafting_table_royal_bottom.png",
            "textures/blocks/squiddy_crafting_table_royal_side_1.png",
            "textures/blocks/squiddy_crafting_table_royal_side_2.png",
            "textures/blocks/squiddy_crafting_table_paper_top.png",
            "textures/blocks/squiddy_crafting_table_paper_bottom.png",
            "textures/blocks/squiddy_crafting_table_paper_side_1.png",
            "textures/blocks/squiddy_crafting_table_paper_side_2.png",
            "textures/blocks/squiddy_furnace_squid_top.png",
            "textures/blocks/squiddy_furnace_squid_side.png",
            "textures/blocks/squiddy_furnace_squid_front.png",
            "textures/blocks/squiddy_furnace_squid_front_on.png",
            "textures/blocks/squiddy_furnace_royal_top.png",
            "textures/blocks/squiddy_furnace_royal_side.png",
            "textures/blocks/squiddy_furnace_royal_front.png",
            "textures/blocks/squiddy_furnace_royal_front_on.png",
            "textures/blocks/squiddy_furnace_paper_top.png",
            "textures/blocks/squiddy_furnace_paper_side.png",
            "textures/blocks/squiddy_furnace_paper_front.png",
            "textures/blocks/squiddy_furnace_paper_front_on.png");

    /**
     * Read once by loadConfig; a missing resource stops the run, unlike BLOCKS_JSON_IN_FRAME,
     * which is skipped when absent.
     */
    private static final String CONFIG_PATH = "/META-INF/squidserversitems/bedrock-resource-pack.json";
    private static final String BLOCKS_JSON_IN_FRAME =
            "/META-INF/squidserversitems/bedrock-invisible-map-frame/blocks.json";
    /**
     * Zip path of the transparent texture used as the item frame background when the override is enabled.
     */
    private static final String INVISIBLE_MAP_FRAME_ZIP_PATH = "textures/squidserversitems/invisible_map_frame.png";
    /** Minimal 1×1 RGBA: fully transparent (avoids default frame tint). */
    private static final byte[] ENTITY_ITEM_FRAME_TRANSPARENT_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Static entry point only; never instantiated.
     */
    private BedrockResourcePackExportCli() {}

    public static void main(String[] argv) throws IOException {
        Args a = Args.parse(argv);
        // Flags and config are read and validated before any output is written, so a bad argument,
        // a missing resource or an absent UUID stops the run without touching the output
        // directory.
        Config cfg = loadConfig();
        // Without --mc-version, fall back to the default target Minecraft version.
        String mc = a.mcVersion;
        // A blank value counts as absent, so an empty --mc-version also falls back to the default
        // target version.
        if (mc == null || mc.isBlank()) {
            mc = ResourcePackFormats.defaultTargetMinecraftVersion();
        }
        int[] minEngine = resolveMinEngineVersion(mc, cfg);
        // Fixed file names directly under --output-dir. Rerunning overwrites them, because
        // Files.newOutputStream and Files.writeString truncate existing files by default.
        Path zip = a.outputDir.resolve("squidserversitems-bedrock.zip");
        Path geyserMappings = a.outputDir.resolve("squidserversitems-geyser-mappings.json");
        Path geyserBlockMappings = a.outputDir.resolve("squidserversitems-geyser-block-mappings.json");
        writeZip(zip, geyserMappings, geyserBlockMappings, a.squidAssetsDir, cfg, minEngine);
    }

    /**
     * Deserialises the bundled JSON into Config. Gson returns null for an empty document, and the
     * first requireNonNull turns that into a NullPointerException naming the file. Both UUIDs are
     * mandatory because the manifest copies them verbatim; every other field gets a fallback
     * later.
     */
    private static Config loadConfig() {
        try (InputStream in = BedrockResourcePackExportCli.class.getResourceAsStream(CONFIG_PATH)) {
            if (in == null) {
                throw new IllegalStateException("Missing classpath resource: " + CONFIG_PATH);
            }
            Config c = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Config.class);
            Objects.requireNonNull(c, "bedrock-resource-pack.json");
            Objects.requireNonNull(c.headerUuid, "headerUuid");
            Objects.requireNonNull(c.moduleUuid, "moduleUuid");
            return c;
        } catch (IOException e) {
            // Only read and close failures land here; JSON syntax errors surface as Gson's own
            // unchecked exception.
            throw new IllegalStateException("Could not load " + CONFIG_PATH, e);
        }
    }

    /**
     * Picks min_engine_version in this order: a matching minEngineVersionByMinecraft entry, then a
     * fixed minEngineVersion, then the numeric Minecraft version itself, then 1.21.0. Example:
     * "1.21.5" with a map holding only "1.21" returns the "1.21" triplet. With no map and no fixed
     * value it parses to [1, 21, 5]. An empty version with neither setting gives [1, 21, 0].
     */
    private static int[] resolveMinEngineVersion(String minecraftVersion, Config cfg) {
        String mc = minecraftVersion == null ? "" : minecraftVersion.trim();
        if (cfg.minEngineVersionByMinecraft != null && !mc.isEmpty()) {
            Integer[] exact = findVersionKey(mc, cfg.minEngineVersionByMinecraft);
            if (exact != null) {
                return new int[] {exact[0], exact[1], exact[2]};
            }
        }
        // A fixed minEngineVersion wins over parsing for every version the map does not cover; an
        // array shorter than three is ignored, and elements past the third are dropped.
        if (cfg.minEngineVersion != null && cfg.minEngineVersion.length >= 3) {
            return new int[] {cfg.minEngineVersion[0], cfg.minEngineVersion[1], cfg.minEngineVersion[2]};
        }
        int[] parsed = parseJavaStyleVersion(mc);
        if (parsed != null) {
            return parsed;
        }
        return new int[] {1, 21, 0};
    }

    private static Integer[] findVersionKey(String mcVersion, Map<String, List<Integer>> map) {
        Integer[] exact = toTriplet(map.get(mcVersion));
        if (exact != null) {
            return exact;
        }
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort(Comparator.comparingInt(String::length).reversed());
        for (String key : keys) {
            if (mcVersion.equals(key) || mcVersion.startsWith(key + ".")) {
                return toTriplet(map.get(key));
            }
        }
        return null;
    }

    /**
     * Copies the first three values and ignores the rest. A null element inside the list comes
     * through as null, and unboxing it into the int array in resolveMinEngineVersion throws.
     */
    private static Integer[] toTriplet(List<Integer> list) {
        if (list == null || list.size() < 3) {
            return null;
        }
        return new Integer[] {list.get(0), list.get(1), list.get(2)};
    }

    /**
     * Accepts only digits and dots; anything else, such as "1.21-pre1", returns null and the
     * caller uses 1.21.0. Missing parts become 0, so "1.21" gives [1, 21, 0], and parts past the
     * third are ignored. A string of only dots splits to an empty array and returns null. Empty
     * segments, as in "1..2" or ".1", and numbers too large for int reach Integer.parseInt and
     * throw NumberFormatException.
     */
    private static int[] parseJavaStyleVersion(String mc) {
        if (mc == null || mc.isEmpty()) {
            return null;
        }
        String s = mc.trim();
        if (!s.chars().allMatch(ch -> Character.isDigit(ch) || ch == '.')) {
            return null;
        }
        String[] parts = s.split("\\.");
        if (parts.length == 0) {
            return null;
        }
        int a = Integer.parseInt(parts[0]);
        int b = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int c = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return new int[] {a, b, c};
    }

    private static void writeZip(
            Path zipFile,
            Path geyserMappingsOut,
            Path geyserBlockMappingsOut,
            Path squidAssetsRoot,
            Config cfg,
            int[] minEngine)
            throws IOException {
        // The zip's parent is --output-dir, which main resolved the path against; the Geyser
        // writers later find this directory already present.
        Files.createDirectories(zipFile.getParent());
        String manifestJson = buildManifestJson(cfg, minEngine);
        List<ExportedTexture> exported = new ArrayList<>();

        // Entry names must be unique, because ZipOutputStream throws ZipException on a repeated
        // name. The export therefore ends if an asset sits at a path another step also writes,
        // such as textures/squidserversitems/invisible_map_frame.png when the override is on.
        try (OutputStream fos = Files.newOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            // manifest.json
            zos.putNextEntry(new ZipEntry("manifest.json"));
            zos.write(manifestJson.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();

            // The matching itemframe_background atlas entry is added later by
            // addItemTextureAtlasJson, behind the same config check.
            if (includeInvisibleItemFrameOverride(cfg)) {
                addInvisibleFrameExtras(zos);
            }
            addBedrockLangFromJson(zos, squidAssetsRoot);
            // Raw PNGs must go in before the synthetic icons, so the composers can see an item
            // icon the assets already provide and skip it. Both atlases come last so they also
            // list the synthetic icons.
            addTexturePngs(zos, squidAssetsRoot, exported);
            addSyntheticCraftingTableItemIcons(zos, squidAssetsRoot, exported);
            addSyntheticFurnaceItemIcons(zos, squidAssetsRoot, exported);
            addItemTextureAtlasJson(zos, exported, cfg);
            addTerrainTextureAtlasJson(zos, exported);
        }

        // Runs on the complete list after the try block has closed the zip. An exception while
        // packing therefore escapes before any Geyser file from this run is written.
        validateBedrockGeyserTerrainCoverage(exported);
        // Item mappings come only from the exported list, so only textures that actually went into
        // the pack get a mapping. Block mappings are written from fixed tables whichever block
        // textures exist.
        writeGeyserMappingsJson(geyserMappingsOut, exported);
        writeGeyserBlockMappingsJson(geyserBlockMappingsOut);
    }

    /**
     * Looks for block textures and the textures required by the Geyser custom block mappings; missing ones are
     * not reported.
     */
    private static void validateBedrockGeyserTerrainCoverage(List<ExportedTexture> exported) {
        // Collects the exported zip paths into a set so the membership checks below are direct
        // lookups.
        Set<String> paths = new HashSet<>();
        for (ExportedTexture e : exported) {
            paths.add(e.zipPath);
        }
        boolean anyBlock = false;
        for (String p : paths) {
            if (p.startsWith("textures/blocks/") && p.endsWith(".png")) {
                anyBlock = true;
                break;
            }
        }
        for (String required : REQUIRED_GEYSER_BLOCK_TEXTURE_ZIPS) {
            if (!paths.contains(required)) {}
        }
    }

    /**
     * Converts lang/en_us.json, a flat string-to-string JSON object, into Bedrock's key=value
     * .lang format. A missing file or an empty object writes no lang entry at all. Keys are
     * sorted, so the output is identical across runs whatever the JSON order; entries with null
     * values are dropped.
     */
    private static void addBedrockLangFromJson(ZipOutputStream zos, Path squidAssetsRoot) throws IOException {
        Path langJson = squidAssetsRoot.resolve("lang/en_us.json");
        if (!Files.isRegularFile(langJson)) {
            return;
        }
        String json = Files.readString(langJson, StandardCharsets.UTF_8);
        Map<String, String> map = GSON.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        if (map == null || map.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort(String::compareTo);
        for (String k : keys) {
            String v = map.get(k);
            if (k == null || v == null) {
                continue;
            }
            sb.append(langEscape(k)).append('=').append(langEscape(v)).append('\n');
        }
        zos.putNextEntry(new ZipEntry("texts/en_US.lang"));
        zos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }

    /**
     * Backslashes must be replaced first; otherwise the backslashes added for "=", newline and
     * carriage return would be doubled again. Example: the key "x=y" becomes "x\=y", and a real
     * line break becomes the two characters backslash and n, so each pair stays on one line.
     */
    private static String langEscape(String s) {
        return s.replace("\\", "\\\\")
                .replace("=", "\\=")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /** Adds {@code blocks.json} from the classpath (if present) and the transparent {@code invisible_map_frame.png}. */
    private static void addInvisibleFrameExtras(ZipOutputStream zos) throws IOException {
        // blocks.json is copied byte for byte when the classpath has it and left out otherwise;
        // the transparent PNG is written every time this method runs.
        try (InputStream in = BedrockResourcePackExportCli.class.getResourceAsStream(BLOCKS_JSON_IN_FRAME)) {
            if (in != null) {
                zos.putNextEntry(new ZipEntry("blocks.json"));
                in.transferTo(zos);
                zos.closeEntry();
            }
        }
        // Not added to the exported list, so addItemTextureAtlasJson adds the atlas entry pointing
        // at it by hand.
        zos.putNextEntry(new ZipEntry(INVISIBLE_MAP_FRAME_ZIP_PATH));
        zos.write(ENTITY_ITEM_FRAME_TRANSPARENT_PNG);
        zos.closeEntry();
    }

    /**
     * Builds manifest.json with format_version 2 and one resources module. Header and module share
     * the pack version and the description. packVersion needs at least three numbers or falls back
     * to 1.0.0, while a longer list is written whole; for example [2, 3] gives [1, 0, 0] in both
     * places.
     */
    private static String buildManifestJson(Config cfg, int[] minEngine) {
        List<Integer> packVer = cfg.packVersion != null && cfg.packVersion.size() >= 3 ? cfg.packVersion : List.of(1, 0, 0);

        ManifestRoot root = new ManifestRoot();
        root.format_version = 2;
        root.header = new ManifestRoot.Header();
        root.header.description = cfg.description != null ? cfg.description : "";
        root.header.name = cfg.name != null ? cfg.name : "BelteVio Items";
        root.header.uuid = cfg.headerUuid;
        root.header.version = packVer;
        // Only the first three numbers of the resolved engine version are written.
        root.header.min_engine_version = List.of(minEngine[0], minEngine[1], minEngine[2]);
        root.modules = new ArrayList<>();
        ManifestRoot.Module mod = new ManifestRoot.Module();
        mod.description = cfg.description != null ? cfg.description : "";
        mod.type = "resources";
        mod.uuid = cfg.moduleUuid;
        mod.version = packVer;
        root.modules.add(mod);
        return GSON.toJson(root);
    }

    /**
     * Zip path of one texture written into the pack. The list writeZip builds from these is the
     * record of what the pack holds, and the atlas, validation and Geyser item steps read it.
     */
    private record ExportedTexture(String zipPath) {}

    /**
     * Adds missing crafting table item icons. Composes a 128×128 corner icon from:
     * east = {@code side_2}, north = {@code front} or {@code side_1} with {@link #CRAFTING_TABLE_NORTH_FACE_SHADE},
     * top = {@code top}; falls back to copying a single face PNG.
     */
    private static void addSyntheticCraftingTableItemIcons(ZipOutputStream zos, Path squidAssetsRoot, List<ExportedTexture> exported)
            throws IOException {
        // For each of the three variants, an icon already copied from textures/item is kept as is.
        // Otherwise the three-face corner icon is tried. If a face is missing or a PNG fails to
        // decode, one block face is copied unchanged as the icon. If no face exists, the variant
        // gets no icon, no atlas entry and no Geyser item mapping.
        String[] variants = {"squid", "royal", "paper"};
        for (String v : variants) {
            String itemZip = "textures/items/squiddy_crafting_table_item_" + v + ".png";
            boolean haveItem = exported.stream().anyMatch(e -> itemZip.equals(e.zipPath));
            if (!haveItem) {
                Path[] corner = resolveCraftingTableCornerFacePngs(squidAssetsRoot, v);
                byte[] png;
                String logDetail;
                if (corner != null) {
                    try {
                        png = composeCraftingTableCornerIconPng(corner[0], corner[1], corner[2]);
                        logDetail = "corner (top + east " + corner[1].getFileName() + " + north " + corner[2].getFileName() + ")";
                    } catch (IOException ex) {
                        corner = null;
                        png = null;
                        logDetail = null;
                    }
                } else {
                    png = null;
                    logDetail = null;
                }
                if (png == null) {
                    Path source = resolveCraftingTableIconSourcePng(squidAssetsRoot, v);
                    if (source == null || !Files.isRegularFile(source)) {
                        continue;
                    }
                    png = Files.readAllBytes(source);
                    logDetail = source.getFileName().toString();
                }
                zos.putNextEntry(new ZipEntry(itemZip));
                zos.write(png);
                zos.closeEntry();
                // Recording the icon here is what puts it into the item atlas and the Geyser item
                // mappings.
                exported.add(new ExportedTexture(itemZip));
            }
        }
    }

    /**
     * @return {@code [top, east, north]} face files for the corner icon, or null if any are missing.
     *         North: Squid uses {@code front}; others use {@code side_1}.
     */
    private static Path[] resolveCraftingTableCornerFacePngs(Path squidAssetsRoot, String variant) {
        // Paths are resolved against the --squid-assets root in Java layout (textures/block,
        // singular), not against the pack's textures/blocks.
        String pfx = "textures/block/squiddy_crafting_table_" + variant + "_";
        Path top = squidAssetsRoot.resolve(pfx + "top.png");
        if (!Files.isRegularFile(top)) {
            return null;
        }
        Path east = squidAssetsRoot.resolve(pfx + "side_2.png");
        if (!Files.isRegularFile(east)) {
            return null;
        }
        Path north;
        if ("squid".equals(variant)) {
            north = squidAssetsRoot.resolve(pfx + "front.png");
        } else {
            north = squidAssetsRoot.resolve(pfx + "side_1.png");
        }
        if (!Files.isRegularFile(north)) {
            return null;
        }
        return new Path[] {top, east, north};
    }

    /**
     * Block-item style corner icon: top plate, east face and north face with
     * {@link #CRAFTING_TABLE_NORTH_FACE_SHADE} applied, drawn with nearest-neighbour sampling.
     */
    private static byte[] composeCraftingTableCornerIconPng(Path top, Path east, Path north) throws IOException {
        // ImageIO.read returns null for a file it has no reader for; that is turned into an
        // IOException so the caller can fall back to a single face.
        BufferedImage imgTop = ImageIO.read(top.toFile());
        BufferedImage imgEast = ImageIO.read(east.toFile());
        BufferedImage imgNorth = ImageIO.read(north.toFile());
        if (imgTop == null || imgEast == null || imgNorth == null) {
            throw new IOException("Could not decode one or more PNGs for corner icon");
        }
        BufferedImage imgNorthShaded = shadeFaceRgb(imgNorth, CRAFTING_TABLE_NORTH_FACE_SHADE);

        int s = CRAFTING_TABLE_ITEM_ICON_SIZE;
        // One icon unit is 128 / 16 = 8 pixels. The faces form an isometric cube: the top is the
        // rhombus (64,0), (128,32), (64,64), (0,32). The east face fills the left half from (0,32)
        // down to (64,128), and the north face mirrors it on the right; the two share the vertical
        // edge from (64,64) to (64,128).
        double u = s / 16.0;
        BufferedImage out = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        try {
            g.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            // Each face fills the parallelogram spanned by (x0,y0)→(x1,y1) and (x0,y0)→(x2,y2), in 1/16 icon units.
            drawAffineMappedFace(g, imgEast, 0, 4 * u, 8 * u, 8 * u, 0, 12 * u);
            // The origin is at the right border (128,32) and the top edge runs left to (64,64), so
            // the north texture is drawn mirrored: its left column ends up at the icon's right
            // border.
            drawAffineMappedFace(g, imgNorthShaded, 16 * u, 4 * u, 8 * u, 8 * u, 16 * u, 12 * u);
            // Texture origin is the top corner (64,0); its x axis runs down-right to (128,32) and
            // its y axis down-left to (0,32).
            drawAffineMappedFace(g, imgTop, 8 * u, 0, 16 * u, 4 * u, 0, 4 * u);
        } finally {
            g.dispose();
        }

        // Encoded in memory because the bytes go straight into a zip entry.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(out, "png", baos);
        return baos.toByteArray();
    }

    /**
     * Returns a darkened ARGB copy and leaves the source untouched. RGB channels are multiplied by
     * factor with zero offset and alpha by 1, so with 0.78 a channel value of 200 becomes 156 and
     * transparency is kept. out serves as both source and destination of the filter, so no second
     * image is allocated.
     */
    private static BufferedImage shadeFaceRgb(BufferedImage src, float factor) {
        // The source is first copied into an ARGB image, so the scale array's 4 components fit
        // whatever the source image type is (opaque RGB, grayscale and palette PNGs included).
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        // Src composite copies source pixels, alpha included, instead of blending them over the
        // blank image.
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        float[] scales = {factor, factor, factor, 1f};
        RescaleOp op = new RescaleOp(scales, new float[4], null);
        return op.filter(out, out);
    }

    /**
     * Draws the full texture so its top edge runs from (x0,y0) to (x1,y1) and its left edge from (x0,y0) to (x2,y2).
     */
    private static void drawAffineMappedFace(
            Graphics2D g,
            BufferedImage tex,
            double x0,
            double y0,
            double x1,
            double y1,
            double x2,
            double y2) {
        // Dividing by the texture size makes the whole image fill the parallelogram at any
        // resolution: texture point (w,0) lands on (x1,y1) and (0,h) on (x2,y2). For a 16×16 east
        // face with u = 8, the x column is (4, 2) and the y column is (0, 4), from origin (0,32).
        // Math.max stops a zero-size image from producing an infinite scale.
        int w = Math.max(1, tex.getWidth());
        int h = Math.max(1, tex.getHeight());
        AffineTransform t = new AffineTransform(
                (x1 - x0) / w,
                (y1 - y0) / w,
                (x2 - x0) / h,
                (y2 - y0) / h,
                x0,
                y0);
        // The previous transform is restored, so each face is placed from scratch rather than on
        // top of the last face's mapping.
        AffineTransform saved = g.getTransform();
        try {
            g.setTransform(t);
            g.drawImage(tex, 0, 0, null);
        } finally {
            g.setTransform(saved);
        }
    }

    /**
     * Single-face fallback: the squid variant tries front first, then every variant tries side_1
     * and then top. Returns null when none exists, and the caller then writes no icon.
     */
    private static Path resolveCraftingTableIconSourcePng(Path squidAssetsRoot, String variant) {
        String pfx = "textures/block/squiddy_crafting_table_" + variant + "_";
        if ("squid".equals(variant)) {
            Path front = squidAssetsRoot.resolve(pfx + "front.png");
            if (Files.isRegularFile(front)) {
                return front;
            }
        }
        Path side1 = squidAssetsRoot.resolve(pfx + "side_1.png");
        if (Files.isRegularFile(side1)) {
            return side1;
        }
        Path top = squidAssetsRoot.resolve(pfx + "top.png");
        if (Files.isRegularFile(top)) {
            return top;
        }
        return null;
    }

    /**
     * Composes {@code textures/items/squiddy_furnace_item_*.png} (128×128, shaded north face) from the furnace
     * block faces when the pack has none.
     */
    private static void addSyntheticFurnaceItemIcons(ZipOutputStream zos, Path squidAssetsRoot, List<ExportedTexture> exported)
            throws IOException {
        // Same skip rule as the crafting table icons, but top, side (as east) and front (as north)
        // must all exist or the variant is skipped. A decode failure in
        // composeFurnaceCornerIconPng propagates and ends the whole export.
        String[] variants = {"squid", "royal", "paper"};
        for (String v : variants) {
            String itemZip = "textures/items/squiddy_furnace_item_" + v + ".png";
            boolean haveItem = exported.stream().anyMatch(e -> itemZip.equals(e.zipPath));
            if (haveItem) {
                continue;
            }
            Path top = squidAssetsRoot.resolve("textures/block/squiddy_furnace_" + v + "_top.png");
            Path east = squidAssetsRoot.resolve("textures/block/squiddy_furnace_" + v + "_side.png");
            Path north = squidAssetsRoot.resolve("textures/block/squiddy_furnace_" + v + "_front.png");
            if (!Files.isRegularFile(top) || !Files.isRegularFile(east) || !Files.isRegularFile(north)) {
                continue;
            }
            byte[] png = composeFurnaceCornerIconPng(top, east, north);
            zos.putNextEntry(new ZipEntry(itemZip));
            zos.write(png);
            zos.closeEntry();
            exported.add(new ExportedTexture(itemZip));
        }
    }

    /**
     * Same face geometry as composeCraftingTableCornerIconPng; only the size and shade constants
     * differ, so changing one set does not affect the other.
     */
    private static byte[] composeFurnaceCornerIconPng(Path top, Path east, Path north) throws IOException {
        BufferedImage imgTop = ImageIO.read(top.toFile());
        BufferedImage imgEast = ImageIO.read(east.toFile());
        BufferedImage imgNorth = ImageIO.read(north.toFile());
        if (imgTop == null || imgEast == null || imgNorth == null) {
            throw new IOException("Could not decode one or more PNGs for furnace corner icon");
        }
        BufferedImage imgNorthShaded = shadeFaceRgb(imgNorth, FURNACE_NORTH_FACE_SHADE);

        int s = FURNACE_ITEM_ICON_SIZE;
        double u = s / 16.0;
        BufferedImage out = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        try {
            g.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            drawAffineMappedFace(g, imgEast, 0, 4 * u, 8 * u, 8 * u, 0, 12 * u);
            drawAffineMappedFace(g, imgNorthShaded, 16 * u, 4 * u, 8 * u, 8 * u, 16 * u, 12 * u);
            drawAffineMappedFace(g, imgTop, 8 * u, 0, 16 * u, 4 * u, 0, 4 * u);
        } finally {
            g.dispose();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(out, "png", baos);
        return baos.toByteArray();
    }

    /**
     * Copies every .png under the assets' textures folder, at any depth, mapping block/ and item/
     * to the pack's plural folders. Files.walk lists directory entries in file-system order, so
     * entry and atlas order can differ between machines. The extension check here ignores case,
     * but later filters match ".png" exactly, so a FOO.PNG is packed without an atlas entry or a
     * mapping.
     */
    private static void addTexturePngs(ZipOutputStream zos, Path squidAssetsRoot, List<ExportedTexture> exported) throws IOException {
        Path textures = squidAssetsRoot.resolve("textures");
        if (!Files.isDirectory(textures)) {
            return;
        }
        try (Stream<Path> stream = Files.walk(textures)) {
            for (Path path : stream.toList()) {
                if (!Files.isRegularFile(path)) {
                    continue;
                }
                String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                if (!name.endsWith(".png")) {
                    continue;
                }
                Path rel = textures.relativize(path);
                String zipPath = mapTextureZipPath(rel);
                zos.putNextEntry(new ZipEntry(zipPath));
                Files.copy(path, zos);
                zos.closeEntry();
                exported.add(new ExportedTexture(zipPath));
            }
        }
    }

    /**
     * Adds one texture_data entry per exported PNG under textures/items/, keyed by
     * atlasKeyForZipPath; the value is the zip path minus ".png", since Bedrock texture paths omit
     * the extension. LinkedHashMap keeps export order, and when two paths give the same key only
     * the later one survives: items/swords/a.png and items/swords_a.png both become
     * squidserversitems.swords_a. The file is written even when there are no item textures.
     */
    private static void addItemTextureAtlasJson(ZipOutputStream zos, List<ExportedTexture> exported, Config cfg) throws IOException {
        Map<String, Map<String, Object>> itemData = new LinkedHashMap<>();
        for (ExportedTexture e : exported) {
            String zp = e.zipPath;
            if (!zp.endsWith(".png") || !zp.startsWith("textures/items/")) {
                continue;
            }
            String stem = zp.substring(0, zp.length() - 4);
            String key = atlasKeyForZipPath(zp);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("textures", stem);
            itemData.put(key, entry);
        }
        if (includeInvisibleItemFrameOverride(cfg)) {
            // Point the vanilla item frame background at the transparent texture.
            Map<String, Object> frameBg = new LinkedHashMap<>();
            // Gives the stem textures/squidserversitems/invisible_map_frame. The key below is the
            // plain vanilla name, not a namespaced one.
            String stem = INVISIBLE_MAP_FRAME_ZIP_PATH;
            if (stem.endsWith(".png")) {
                stem = stem.substring(0, stem.length() - 4);
            }
            frameBg.put("textures", stem);
            itemData.put("itemframe_background", frameBg);
        }
        zos.putNextEntry(new ZipEntry("textures/item_texture.json"));
        zos.write(buildAtlasJson("vanilla", "atlas.items", itemData).getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }

    /**
     * Writes {@code textures/terrain_texture.json} for the exported block textures (namespace.stem keys), which the
     * Geyser custom block mappings reference. Skipped when there are no block textures.
     */
    private static void addTerrainTextureAtlasJson(ZipOutputStream zos, List<ExportedTexture> exported) throws IOException {
        // Mirrors addItemTextureAtlasJson for textures/blocks/, but writes nothing when there are
        // no block textures. In that case the texture keys named by the Geyser block mappings are
        // not defined in the pack.
        Map<String, Map<String, Object>> terrainData = new LinkedHashMap<>();
        for (ExportedTexture e : exported) {
            String zp = e.zipPath;
            if (!zp.endsWith(".png") || !zp.startsWith("textures/blocks/")) {
                continue;
            }
            String stem = zp.substring(0, zp.length() - 4);
            String key = atlasKeyForZipPath(zp);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("textures", stem);
            terrainData.put(key, entry);
        }
        if (terrainData.isEmpty()) {
            return;
        }
        zos.putNextEntry(new ZipEntry("textures/terrain_texture.json"));
        zos.write(buildAtlasJson("vanilla", "atlas.terrain", terrainData).getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }

    /**
     * Both atlases share this wrapper with the keys resource_pack_name, texture_name (atlas.items
     * or atlas.terrain) and texture_data, in that order.
     */
    private static String buildAtlasJson(String resourcePackName, String textureName, Map<String, Map<String, Object>> textureData) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("resource_pack_name", resourcePackName);
        root.put("texture_name", textureName);
        root.put("texture_data", textureData);
        return GSON.toJson(root);
    }

    /**
     * Maps {@code textures/items/squiddy_swords/foo.png} → {@code squidserversitems.squiddy_swords_foo}
     * and {@code textures/items/foo.png} → {@code squidserversitems.foo}.
     */
    static String atlasKeyForZipPath(String zipPath) {
        // Items and blocks lose their folder prefix, while any other path keeps it whole, so
        // textures/foo/bar.png becomes squidserversitems.textures_foo_bar. Slashes in subfolders
        // become underscores, which is why the icon and block texture keys are the namespace plus
        // a flat stem.
        String noPng = stripPngExtension(zipPath);
        String prefix;
        if (noPng.startsWith("textures/items/")) {
            prefix = "textures/items/";
        } else if (noPng.startsWith("textures/blocks/")) {
            prefix = "textures/blocks/";
        } else {
            prefix = "";
        }
        String rest = prefix.isEmpty() ? noPng : noPng.substring(prefix.length());
        rest = rest.replace('/', '_');
        return NAMESPACE + "." + rest;
    }

    /**
     * Only a lower-case ".png" suffix is removed.
     */
    private static String stripPngExtension(String zipPath) {
        if (zipPath.endsWith(".png")) {
            return zipPath.substring(0, zipPath.length() - 4);
        }
        return zipPath;
    }

    /**
     * Writes Geyser custom item mappings grouped by Java item id. Bedrock key is {@code bedrock_identifier};
     * icon/creative category live under {@code bedrock_options}.
     */
    private static void writeGeyserMappingsJson(Path out, List<ExportedTexture> exported) throws IOException {
        // Considers item textures only, and the patterns test the file name alone. An icon in a
        // subfolder still matches, but its icon key keeps the folder:
        // textures/items/swords/squiddy_iron_sword_squid.png gets the icon
        // squidserversitems.swords_squiddy_iron_sword_squid. A name matching none of the five
        // patterns is left out. Definitions are grouped per Java item id in first-seen order.
        Map<String, List<Map<String, Object>>> items = new LinkedHashMap<>();
        for (ExportedTexture e : exported) {
            if (!e.zipPath.startsWith("textures/items/") || !e.zipPath.endsWith(".png")) {
                continue;
            }
            String fileName = e.zipPath.substring(e.zipPath.lastIndexOf('/') + 1);
            Matcher ms = SWORD_TEX.matcher(fileName);
            if (ms.matches()) {
                String javaId = vanillaSwordId(ms.group(1));
                if (javaId != null) {
                    addGeyserItemDefinitions(items, javaId, fileName, e.zipPath, true);
                }
                continue;
            }
            Matcher ma = AXE_TEX.matcher(fileName);
            if (ma.matches()) {
                String javaId = vanillaAxeId(ma.group(1));
                if (javaId != null) {
                    addGeyserItemDefinitions(items, javaId, fileName, e.zipPath, true);
                }
                continue;
            }
            Matcher mp = PICKAXE_TEX.matcher(fileName);
            if (mp.matches()) {
                String tier = mp.group(1);
                // Copper definitions attach to minecraft:iron_pickaxe, alongside any iron ones.
                String javaId = "copper".equals(tier) ? "minecraft:iron_pickaxe" : vanillaPickaxeId(tier);
                if (javaId != null) {
                    addGeyserItemDefinitions(items, javaId, fileName, e.zipPath, true);
                }
                continue;
            }
            Matcher mc = CRAFTING_TEX.matcher(fileName);
            if (mc.matches()) {
                // handheld false makes block items show as placed icons and puts them in the
                // construction creative category.
                addGeyserItemDefinitions(items, "minecraft:crafting_table", fileName, e.zipPath, false);
                continue;
            }
            Matcher mf = FURNACE_ITEM_TEX.matcher(fileName);
            if (mf.matches()) {
                addGeyserItemDefinitions(items, "minecraft:furnace", fileName, e.zipPath, false);
            }
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("format_version", 2);
        root.put(
                "_comment",
                "Register this file in Geyser (custom item mappings). bedrock_options.icon must match texture_data keys in "
                        + "textures/item_texture.json (namespace.stem shorthand, e.g. squidserversitems.squiddy_iron_sword_squid).");
        root.put("items", items);
        // The parent is --output-dir, already created by writeZip; createDirectories does nothing
        // when it exists.
        Files.createDirectories(out.getParent());
        Files.writeString(out, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    /**
     * Geyser: custom Bedrock blocks for Java {@code minecraft:note_block} states (chime instrument). Each
     * overridden state is a unit cube with per-face {@code material_instances}: crafting tables use notes 0–2,
     * furnaces notes 3 and up (see {@link #squiddyFurnaceNoteBlockState} /
     * {@link #squiddyCraftingTableNoteBlockState}).
     */
    private static void writeGeyserBlockMappingsJson(Path out) throws IOException {
        // Maps chosen minecraft:note_block states with the chime instrument to custom unit cubes;
        // only_override_states leaves every other note block state vanilla. Crafting tables use
        // notes 0 to 2 and furnaces start at note 3, so the two ranges never share a state.
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("format_version", 1);
        root.put(
                "_comment",
                "Place in Geyser custom_mappings. Requires gameplay.enable-custom-content: true in Geyser config.yml "
                        + "(otherwise Geyser will not load custom block mappings). Texture keys are namespace.stem "
                        + "(e.g. squidserversitems.squiddy_furnace_squid_top); the Bedrock pack includes textures/terrain_texture.json "
                        + "(vanilla merge) so those keys resolve.");
        Map<String, Object> blocks = new LinkedHashMap<>();

        Map<String, Object> noteBlock = new LinkedHashMap<>();
        noteBlock.put("name", NAMESPACE + "_squiddy_note_multiplex");
        // Block-level value; each state override below sets its own, 4 for crafting tables and 6
        // for furnaces.
        noteBlock.put("destructible_by_mining", 6);
        noteBlock.put("only_override_states", true);
        noteBlock.put("included_in_creative_inventory", false);

        Map<String, Object> overrides = new LinkedHashMap<>();
        // Single-state crafting table mappings
        overrides.put("instrument=chime,note=1,powered=false", squiddyCraftingTableNoteBlockState("squid"));
        // Royal and paper tables share note 0, told apart by powered, and have no facing variants.
        overrides.put("instrument=chime,note=0,powered=false", squiddyCraftingTableNoteBlockState("royal"));
        overrides.put("instrument=chime,note=0,powered=true", squiddyCraftingTableNoteBlockState("paper"));

        // Squid crafting table facing variants: 4 facings.
        overrides.put("instrument=chime,note=1,powered=false", squiddyCraftingTableNoteBlockStateFacing("squid", "north"));
        // Squid table facings use notes 1 and 2: north is note 1 unpowered, west note 1 powered,
        // south note 2 unpowered, east note 2 powered.
        overrides.put("instrument=chime,note=1,powered=true", squiddyCraftingTableNoteBlockStateFacing("squid", "west"));
        overrides.put("instrument=chime,note=2,powered=false", squiddyCraftingTableNoteBlockStateFacing("squid", "south"));
        overrides.put("instrument=chime,note=2,powered=true", squiddyCraftingTableNoteBlockStateFacing("squid", "east"));

        // Multiplexed encoding for furnaces: (variant, facing, lit) -> numeric state.
        // Keep the chime instrument and cycle note/powered to build a simple deterministic mapping.
        String[] variants = {"squid", "royal", "paper"};
        String[] facings = {"north", "east", "south", "west"};
        for (String v : variants) {
            for (String f : facings) {
                for (boolean lit : new boolean[] {false, true}) {
                    // Unrecognised names fall to index 0, but the arrays above hold only the three
                    // variants and four facings.
                    int variantIdx = switch (v) {
                        case "royal" -> 1;
                        case "paper" -> 2;
                        default -> 0;
                    };
                    int facingIdx = switch (f) {
                        case "east" -> 1;
                        case "south" -> 2;
                        case "west" -> 3;
                        default -> 0;
                    };

                    // Gives each furnace state an index from 0 to 23: 8 per variant, facing 0 to
                    // 3, plus 4 when lit. Two indices share a note and are told apart by powered.
                    // Example: paper, west, lit gives 16 + 3 + 4 = 23, so note 3 + 11 = 14 with
                    // powered true; squid, north, unlit gives 0, so note 3 with powered false.
                    // Notes therefore run from 3 to 14.
                    int stateIdx = (variantIdx * 8) + (facingIdx + (lit ? 4 : 0));
                    int note = 3 + (stateIdx / 2);
                    boolean powered = (stateIdx % 2) == 1;
                    String state = "instrument=chime,note=" + note + ",powered=" + powered;
                    overrides.put(state, squiddyFurnaceNoteBlockState(v, f, lit));
                }
            }
        }

        noteBlock.put("state_overrides", overrides);
        blocks.put("minecraft:note_block", noteBlock);
        root.put("blocks", blocks);
        Files.createDirectories(out.getParent());
        Files.writeString(out, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    /**
     * Uses the pack's terrain keys: front_on replaces front when lit, top covers both up and down,
     * and the three faces other than the front get the side texture. An unknown facing is treated
     * as north.
     */
    private static Map<String, Object> squiddyFurnaceNoteBlockState(String variant, String facing, boolean lit) {
        String base = NAMESPACE + ".squiddy_furnace_" + variant + "_";
        String frontKey = base + (lit ? "front_on" : "front");
        String sideKey = base + "side";
        String topKey = base + "top";

        Map<String, Object> state = new LinkedHashMap<>();
        state.put("unit_cube", true);
        state.put("destructible_by_mining", GEYSER_FURNACE_DESTRUCTIBLE_SECONDS);

        Map<String, Object> matInst = new LinkedHashMap<>();
        matInst.put("up", geyserBlockMaterial(topKey));
        matInst.put("down", geyserBlockMaterial(topKey));

        // material_instances keys are face directions (up, down, west, east, south, north).
        switch (facing) {
            case "east" -> {
                matInst.put("east", geyserBlockMaterial(frontKey));
                matInst.put("west", geyserBlockMaterial(sideKey));
                matInst.put("north", geyserBlockMaterial(sideKey));
                matInst.put("south", geyserBlockMaterial(sideKey));
            }
            case "south" -> {
                matInst.put("south", geyserBlockMaterial(frontKey));
                matInst.put("north", geyserBlockMaterial(sideKey));
                matInst.put("east", geyserBlockMaterial(sideKey));
                matInst.put("west", geyserBlockMaterial(sideKey));
            }
            case "west" -> {
                matInst.put("west", geyserBlockMaterial(frontKey));
                matInst.put("east", geyserBlockMaterial(sideKey));
                matInst.put("north", geyserBlockMaterial(sideKey));
                matInst.put("south", geyserBlockMaterial(sideKey));
            }
            default -> {
                matInst.put("north", geyserBlockMaterial(frontKey));
                matInst.put("south", geyserBlockMaterial(sideKey));
                matInst.put("east", geyserBlockMaterial(sideKey));
                matInst.put("west", geyserBlockMaterial(sideKey));
            }
        }

        state.put("material_instances", matInst);
        return state;
    }

    /**
     * The squid variant shows its front texture on the north face, and the others use side_1
     * there. In both cases south and east use side_2 and west uses side_1.
     */
    private static Map<String, Object> squiddyCraftingTableNoteBlockState(String variant) {
        String base = NAMESPACE + ".squiddy_crafting_table_" + variant + "_";
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("unit_cube", true);
        state.put("destructible_by_mining", GEYSER_CRAFTING_TABLE_DESTRUCTIBLE_SECONDS);

        Map<String, Object> matInst = new LinkedHashMap<>();
        matInst.put("up", geyserBlockMaterial(base + "top"));
        matInst.put("down", geyserBlockMaterial(base + "bottom"));

        if ("squid".equals(variant)) {
            matInst.put("north", geyserBlockMaterial(base + "front"));
            matInst.put("south", geyserBlockMaterial(base + "side_2"));
            matInst.put("east", geyserBlockMaterial(base + "side_2"));
            matInst.put("west", geyserBlockMaterial(base + "side_1"));
        } else {
            matInst.put("north", geyserBlockMaterial(base + "side_1"));
            matInst.put("south", geyserBlockMaterial(base + "side_2"));
            matInst.put("east", geyserBlockMaterial(base + "side_2"));
            matInst.put("west", geyserBlockMaterial(base + "side_1"));
        }

        state.put("material_instances", matInst);
        return state;
    }

    /**
     * Rotates the squid table's faces with its facing, so the front texture sits on the facing
     * side. Every case sets all four horizontal faces, so no face is left without a material. Any
     * facing other than east, south or west behaves as north.
     */
    private static Map<String, Object> squiddyCraftingTableNoteBlockStateFacing(String variant, String facing) {
        String base = NAMESPACE + ".squiddy_crafting_table_" + variant + "_";
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("unit_cube", true);
        state.put("destructible_by_mining", GEYSER_CRAFTING_TABLE_DESTRUCTIBLE_SECONDS);

        Map<String, Object> matInst = new LinkedHashMap<>();
        matInst.put("up", geyserBlockMaterial(base + "top"));
        matInst.put("down", geyserBlockMaterial(base + "bottom"));

        String front = base + "front";
        String side1 = base + "side_1";
        String side2 = base + "side_2";

        switch (facing) {
            case "east" -> {
                matInst.put("east", geyserBlockMaterial(front));
                matInst.put("west", geyserBlockMaterial(side1));
                matInst.put("north", geyserBlockMaterial(side2));
                matInst.put("south", geyserBlockMaterial(side2));
            }
            case "south" -> {
                matInst.put("south", geyserBlockMaterial(front));
                matInst.put("north", geyserBlockMaterial(side2));
                matInst.put("east", geyserBlockMaterial(side2));
                matInst.put("west", geyserBlockMaterial(side1));
            }
            case "west" -> {
                matInst.put("west", geyserBlockMaterial(front));
                matInst.put("east", geyserBlockMaterial(side2));
                matInst.put("north", geyserBlockMaterial(side2));
                matInst.put("south", geyserBlockMaterial(side1));
            }
            default -> {
                // north (default)
                matInst.put("north", geyserBlockMaterial(front));
                matInst.put("south", geyserBlockMaterial(side2));
                matInst.put("east", geyserBlockMaterial(side2));
                matInst.put("west", geyserBlockMaterial(side1));
            }
        }

        state.put("material_instances", matInst);
        return state;
    }

    /**
     * Opaque Geyser block material for a terrain texture key (namespace.stem).
     */
    private static Map<String, Object> geyserBlockMaterial(String terrainTextureKey) {
        // Builds a new map for each face, so faces that share a texture do not share one object in
        // the output.
        Map<String, Object> mat = new LinkedHashMap<>();
        mat.put("texture", terrainTextureKey);
        mat.put("render_method", "opaque");
        mat.put("face_dimming", true);
        mat.put("ambient_occlusion", true);
        return mat;
    }

    /**
     * Turns regex groups into tooltip words. Sword tiers use the "gold" spelling, so
     * squiddy_gold_sword_paper.png becomes "Paper Gold Sword". The default arms return the raw
     * group, which the sword pattern never lets through.
     */
    private static String geyserSwordDisplayNameEnglish(String tier, String variant) {
        String tierWord =
                switch (tier) {
                    case "wooden" -> "Wooden";
                    case "stone" -> "Stone";
                    case "iron" -> "Iron";
                    case "gold" -> "Gold";
                    case "diamond" -> "Diamond";
                    case "netherite" -> "Netherite";
                    default -> tier;
                };
        String vWord =
                switch (variant) {
                    case "squid" -> "Squid";
                    case "royal" -> "Royal";
                    case "paper" -> "Paper";
                    default -> variant;
                };
        return vWord + " " + tierWord + " Sword";
    }

    /**
     * Example: the royal variant gives "Royal Crafting Table".
     */
    private static String geyserCraftingTableDisplayNameEnglish(String variant) {
        String vWord =
                switch (variant) {
                    case "squid" -> "Squid";
                    case "royal" -> "Royal";
                    case "paper" -> "Paper";
                    default -> variant;
                };
        return vWord + " Crafting Table";
    }

    /**
     * Axe files spell the tier "golden", but the name still reads "Gold":
     * squiddy_golden_axe_royal.png gives "Royal Gold Axe".
     */
    private static String geyserAxeDisplayNameEnglish(String tier, String variant) {
        String tierWord =
                switch (tier) {
                    case "wooden" -> "Wooden";
                    case "stone" -> "Stone";
                    case "iron" -> "Iron";
                    case "golden" -> "Gold";
                    case "diamond" -> "Diamond";
                    case "netherite" -> "Netherite";
                    default -> tier;
                };
        String vWord =
                switch (variant) {
                    case "squid" -> "Squid";
                    case "royal" -> "Royal";
                    case "paper" -> "Paper";
                    default -> variant;
                };
        return vWord + " " + tierWord + " Axe";
    }

    /**
     * Same naming as the axes, plus copper: squiddy_copper_pickaxe_squid.png gives "Squid Copper
     * Pickaxe".
     */
    private static String geyserPickaxeDisplayNameEnglish(String tier, String variant) {
        String tierWord =
                switch (tier) {
                    case "wooden" -> "Wooden";
                    case "stone" -> "Stone";
                    case "iron" -> "Iron";
                    case "golden" -> "Gold";
                    case "diamond" -> "Diamond";
                    case "netherite" -> "Netherite";
                    case "copper" -> "Copper";
                    default -> tier;
                };
        String vWord =
                switch (variant) {
                    case "squid" -> "Squid";
                    case "royal" -> "Royal";
                    case "paper" -> "Paper";
                    default -> variant;
                };
        return vWord + " " + tierWord + " Pickaxe";
    }

    /**
     * Any value other than royal or paper, squid included, yields "Squid Furnace".
     */
    private static String geyserFurnaceDisplayNameEnglish(String variant) {
        return switch (variant) {
            case "royal" -> "Royal Furnace";
            case "paper" -> "Paper Furnace";
            default -> "Squid Furnace";
        };
    }

    /** English display for client tooltip; null skips Geyser {@code display_name}. */
    private static String geyserItemDisplayName(String fileName) {
        // Uses the same pattern order as writeGeyserMappingsJson. Every file that reaches
        // addGeyserItemDefinitions matches one of these patterns, so null is returned only for
        // names outside all five.
        Matcher ms = SWORD_TEX.matcher(fileName);
        if (ms.matches()) {
            return geyserSwordDisplayNameEnglish(ms.group(1), ms.group(2));
        }
        Matcher ma = AXE_TEX.matcher(fileName);
        if (ma.matches()) {
            return geyserAxeDisplayNameEnglish(ma.group(1), ma.group(2));
        }
        Matcher mp = PICKAXE_TEX.matcher(fileName);
        if (mp.matches()) {
            return geyserPickaxeDisplayNameEnglish(mp.group(1), mp.group(2));
        }
        Matcher mc = CRAFTING_TEX.matcher(fileName);
        if (mc.matches()) {
            return geyserCraftingTableDisplayNameEnglish(mc.group(1));
        }
        Matcher mf = FURNACE_ITEM_TEX.matcher(fileName);
        if (mf.matches()) {
            return geyserFurnaceDisplayNameEnglish(mf.group(1));
        }
        return null;
    }

    /**
     * Adds a "definition" entry to the list for javaItemId, plus a "legacy" entry when the file
     * has custom model data. Example: textures/items/squiddy_iron_sword_royal.png under
     * minecraft:iron_sword yields model squidserversitems:item/squiddy_iron_sword_royal,
     * bedrock_identifier squidserversitems:squiddy_iron_sword_royal and icon
     * squidserversitems.squiddy_iron_sword_royal. It also gets a legacy entry with
     * custom_model_data 190007 and an identifier ending in _cmd.
     */
    private static void addGeyserItemDefinitions(
            Map<String, List<Map<String, Object>>> items,
            String javaItemId,
            String fileName,
            String zipPath,
            boolean handheld) {
        // Drops the four characters of ".png", which every matching pattern requires.
        String basenameNoExt = fileName.substring(0, fileName.length() - 4);
        String icon = atlasKeyForZipPath(zipPath);
        String model = NAMESPACE + ":item/" + basenameNoExt;
        String bedrockId = NAMESPACE + ":" + basenameNoExt;
        // legacyCmdForItemPng has a value for every tier and variant the five patterns accept, so
        // each mapped file gets both entries.
        Integer cmd = legacyCmdForItemPng(fileName);
        String displayName = geyserItemDisplayName(fileName);
        List<Map<String, Object>> list = items.computeIfAbsent(javaItemId, k -> new ArrayList<>());
        Map<String, Object> def = new LinkedHashMap<>();
        def.put("type", "definition");
        def.put("model", model);
        def.put("bedrock_identifier", bedrockId);
        // Handheld tools go to the items category and block items to construction.
        String creativeCategory = handheld ? "items" : "construction";
        def.put("bedrock_options", geyserOptions(icon, handheld, creativeCategory));
        if (displayName != null) {
            def.put("display_name", displayName);
        }
        list.add(def);
        if (cmd != null) {
            Map<String, Object> leg = new LinkedHashMap<>();
            leg.put("type", "legacy");
            leg.put("custom_model_data", cmd);
            leg.put("bedrock_identifier", bedrockId + "_cmd");
            // Legacy crafting table entries are kept out of the creative inventory.
            String legCreative = "minecraft:crafting_table".equals(javaItemId) ? "none" : creativeCategory;
            leg.put("bedrock_options", geyserOptions(icon, handheld, legCreative));
            if (displayName != null) {
                leg.put("display_name", displayName);
            }
            list.add(leg);
        }
    }

    /**
     * Builds a fresh map per entry, so the definition and legacy entries do not share options.
     */
    private static Map<String, Object> geyserOptions(String icon, boolean handheld, String creativeCategory) {
        Map<String, Object> opts = new LinkedHashMap<>();
        opts.put("icon", icon);
        opts.put("display_handheld", handheld);
        opts.put("creative_category", creativeCategory);
        return opts;
    }

    /**
     * Maps the sword pattern's "gold" to the vanilla golden_sword id; returns null only for tiers
     * the pattern cannot produce.
     */
    private static String vanillaSwordId(String tier) {
        return switch (tier) {
            case "wooden" -> "minecraft:wooden_sword";
            case "stone" -> "minecraft:stone_sword";
            case "iron" -> "minecraft:iron_sword";
            case "gold" -> "minecraft:golden_sword";
            case "diamond" -> "minecraft:diamond_sword";
            case "netherite" -> "minecraft:netherite_sword";
            default -> null;
        };
    }

    /**
     * Legacy custom model data for an item texture file name, or null if it has none.
     */
    private static Integer legacyCmdForItemPng(String fileName) {
        // Each value is a family base plus a variant offset: squid 0, royal 1, paper 2. Tool tiers
        // step the base by 3, so each tier owns three consecutive values. Example: a paper diamond
        // axe gives 190312 + 2 = 190314. Resulting ranges: swords 190000–190017, crafting tables
        // 190100–190102, axes 190300–190317, pickaxes 190400–190420, furnaces 190500–190502.
        Matcher ms = SWORD_TEX.matcher(fileName);
        if (ms.matches()) {
            String tier = ms.group(1);
            String variant = ms.group(2);
            int base = switch (tier) {
                case "wooden" -> 190000;
                case "stone" -> 190003;
                case "iron" -> 190006;
                case "gold" -> 190009;
                case "diamond" -> 190012;
                case "netherite" -> 190015;
                default -> -1;
            };
            if (base < 0) {
                return null;
            }
            int off =
                    switch (variant) {
                        case "squid" -> 0;
                        case "royal" -> 1;
                        case "paper" -> 2;
                        default -> -1;
                    };
            // The -1 arms cannot be reached for names the pattern accepted, so null here would
            // require the pattern to accept a tier or variant this switch lacks.
            return off < 0 ? null : base + off;
        }
        Matcher mc = CRAFTING_TEX.matcher(fileName);
        if (mc.matches()) {
            String variant = mc.group(1);
            int off =
                    switch (variant) {
                        case "squid" -> 0;
                        case "royal" -> 1;
                        case "paper" -> 2;
                        default -> -1;
                    };
            return off < 0 ? null : 190100 + off;
        }
        Matcher ma = AXE_TEX.matcher(fileName);
        if (ma.matches()) {
            String tier = ma.group(1);
            String variant = ma.group(2);
            int base = switch (tier) {
                case "wooden" -> 190300;
                case "stone" -> 190303;
                case "iron" -> 190306;
                case "golden" -> 190309;
                case "diamond" -> 190312;
                case "netherite" -> 190315;
                default -> -1;
            };
            if (base < 0) {
                return null;
            }
            int off =
                    switch (variant) {
                        case "squid" -> 0;
                        case "royal" -> 1;
                        case "paper" -> 2;
                        default -> -1;
                    };
            return off < 0 ? null : base + off;
        }
        Matcher mp = PICKAXE_TEX.matcher(fileName);
        if (mp.matches()) {
            String tier = mp.group(1);
            String variant = mp.group(2);
            int base = switch (tier) {
                case "wooden" -> 190400;
                case "stone" -> 190403;
                case "iron" -> 190406;
                case "golden" -> 190409;
                case "diamond" -> 190412;
                case "netherite" -> 190415;
                case "copper" -> 190418;
                default -> -1;
            };
            if (base < 0) {
                return null;
            }
            int off =
                    switch (variant) {
                        case "squid" -> 0;
                        case "royal" -> 1;
                        case "paper" -> 2;
                        default -> -1;
                    };
            return off < 0 ? null : base + off;
        }
        Matcher mf = FURNACE_ITEM_TEX.matcher(fileName);
        if (mf.matches()) {
            String variant = mf.group(1);
            int off =
                    switch (variant) {
                        case "squid" -> 0;
                        case "royal" -> 1;
                        case "paper" -> 2;
                        default -> -1;
                    };
            return off < 0 ? null : 190500 + off;
        }
        return null;
    }

    /**
     * Axes use the "golden" spelling throughout, matching AXE_TEX.
     */
    private static String vanillaAxeId(String tier) {
        return switch (tier) {
            case "wooden" -> "minecraft:wooden_axe";
            case "stone" -> "minecraft:stone_axe";
            case "iron" -> "minecraft:iron_axe";
            case "golden" -> "minecraft:golden_axe";
            case "diamond" -> "minecraft:diamond_axe";
            case "netherite" -> "minecraft:netherite_axe";
            default -> null;
        };
    }

    /**
     * There is no copper arm, because writeGeyserMappingsJson routes copper before calling this
     * lookup.
     */
    private static String vanillaPickaxeId(String tier) {
        return switch (tier) {
            case "wooden" -> "minecraft:wooden_pickaxe";
            case "stone" -> "minecraft:stone_pickaxe";
            case "iron" -> "minecraft:iron_pickaxe";
            case "golden" -> "minecraft:golden_pickaxe";
            case "diamond" -> "minecraft:diamond_pickaxe";
            case "netherite" -> "minecraft:netherite_pickaxe";
            default -> null;
        };
    }

    /** Maps {@code block/} to {@code textures/blocks/} and {@code item/} to {@code textures/items/}; other paths stay under {@code textures/}. */
    static String mapTextureZipPath(Path relativeUnderTextures) {
        // Backslashes from Windows paths become slashes, so zip names always use "/". The first
        // folder is compared without regard to case: "Block/stone.png" gives
        // textures/blocks/stone.png and "item/sub/x.png" gives textures/items/sub/x.png. A file
        // directly under textures, such as "foo.png", has one part and stays textures/foo.png, and
        // "entity/x.png" becomes textures/entity/x.png.
        String norm = relativeUnderTextures.toString().replace('\\', '/');
        // A limit of -1 keeps empty segments, so rejoining reproduces the rest of the path
        // exactly.
        String[] parts = norm.split("/", -1);
        if (parts.length >= 2) {
            String folder = parts[0].toLowerCase(Locale.ROOT);
            if ("block".equals(folder)) {
                return "textures/blocks/" + String.join("/", Arrays.copyOfRange(parts, 1, parts.length));
            }
            if ("item".equals(folder)) {
                return "textures/items/" + String.join("/", Arrays.copyOfRange(parts, 1, parts.length));
            }
        }
        return "textures/" + norm;
    }

    /**
     * Parsed flags: outputDir and squidAssetsDir are required, while mcVersion may stay null.
     */
    private static final class Args {
        Path outputDir;
        Path squidAssetsDir;
        String mcVersion;

        static Args parse(String[] argv) {
            Args a = new Args();
            // Each flag takes the next argument as its value through ++i. A repeated flag keeps
            // its last value, and any other token, a stray value included, is rejected.
            for (int i = 0; i < argv.length; i++) {
                String k = argv[i];
                switch (k) {
                    case "--output-dir" -> a.outputDir = Path.of(require(++i, argv));
                    case "--squid-assets" -> a.squidAssetsDir = Path.of(require(++i, argv));
                    case "--mc-version" -> a.mcVersion = require(++i, argv);
                    default -> throw new IllegalArgumentException("Unknown arg: " + k);
                }
            }
            if (a.outputDir == null || a.squidAssetsDir == null) {
                throw new IllegalArgumentException(
                        "Usage: BedrockResourcePackExportCli --output-dir <dir> --squid-assets <assets/squidserversitems root> [--mc-version 1.21.5]");
            }
            return a;
        }

        /**
         * Throws when a flag is the last argument and so has no value.
         */
        static String require(int i, String[] argv) {
            if (i >= argv.length) {
                throw new IllegalArgumentException("Missing value");
            }
            return argv[i];
        }
    }

    /**
     * Gson target for bedrock-resource-pack.json. Fields absent from the file stay null, and each
     * reader supplies its own fallback, except the two UUIDs that loadConfig requires.
     */
    private static final class Config {
        public String name;
        public String description;

        @SerializedName("headerUuid")
        public String headerUuid;

        @SerializedName("moduleUuid")
        public String moduleUuid;

        @SerializedName("packVersion")
        public List<Integer> packVersion;

        @SerializedName("minEngineVersion")
        public int[] minEngineVersion;

        @SerializedName("minEngineVersionByMinecraft")
        public Map<String, List<Integer>> minEngineVersionByMinecraft;

        /** If true, Bedrock zip includes {@code blocks.json} + transparent {@code invisible_map_frame.png} + {@code itemframe_background} in {@code item_texture.json}. */
        @SerializedName("includeInvisibleItemFrameOverride")
        public Boolean includeInvisibleItemFrameOverride;
    }

    /**
     * An absent or null value counts as false; only an explicit true enables the override.
     */
    private static boolean includeInvisibleItemFrameOverride(Config cfg) {
        return Boolean.TRUE.equals(cfg.includeInvisibleItemFrameOverride);
    }

    /**
     * Gson uses the field names as written, so these snake_case names become the manifest keys
     * directly; buildManifestJson fills header and modules.
     */
    private static final class ManifestRoot {
        int format_version;
        Header header;
        List<Module> modules;

        static final class Header {
            String description;
            String name;
            String uuid;
            List<Integer> version;
            @SerializedName("min_engine_version")
            List<Integer> min_engine_version;
        }

        static final class Module {
            String description;
            String type;
            String uuid;
            List<Integer> version;
        }
    }
}
