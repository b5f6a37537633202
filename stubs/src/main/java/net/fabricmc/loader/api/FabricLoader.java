// Stand-in for Fabric Loader (not the real class): mods from the classpath's fabric.mod.json files, config dir, mappings, and the start.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_155;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final MappingResolver mappingResolver = new MappingResolver();
    private List<JsonObject> modJsons;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Reads every fabric.mod.json on the classpath and calls onInitialize() on each of its main
     * entrypoints, in classpath order, as Fabric does when the server starts.
     */
    public static void startMods() throws ReflectiveOperationException {
        for (JsonObject mod : INSTANCE.modJsons()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("main")) {
                continue;
            }
            for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    /** The game itself answers as the mod "minecraft", with the game's version. */
    public Optional<ModContainer> getModContainer(String id) {
        if ("minecraft".equals(id)) {
            return Optional.of(container(id, String.valueOf(class_155.method_16673())));
        }
        for (JsonObject mod : modJsons()) {
            if (id.equals(mod.get("id").getAsString())) {
                return Optional.of(container(id, mod.get("version").getAsString()));
            }
        }
        return Optional.empty();
    }

    /** The folder config under the working directory, or the one the system property stubs.configDir names (tests). */
    public Path getConfigDir() {
        return Path.of(System.getProperty("stubs.configDir", "config")).toAbsolutePath();
    }

    public MappingResolver getMappingResolver() {
        return mappingResolver;
    }

    public boolean isDevelopmentEnvironment() {
        // Always false here; Fabric Loader answers true when run from a development workspace.
        return false;
    }

    private static ModContainer container(String id, String version) {
        return new ModContainer(new ModMetadata(id, new Version(version)));
    }

    private synchronized List<JsonObject> modJsons() {
        if (modJsons == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(r).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            modJsons = found;
        }
        return modJsons;
    }
}
