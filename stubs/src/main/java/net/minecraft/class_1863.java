// Stand-in for Minecraft's server recipe manager (not the real class): data/<ns>/recipe/*.json on the classpath by id.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class class_1863 {
    private static final class_5321<class_2378<Object>> RECIPE_REGISTRY =
            class_5321.method_29180(class_2960.method_60655("minecraft", "recipe"));

    private final Map<class_2960, class_8786<?>> recipes = new LinkedHashMap<>();

    public class_1863(ClassLoader loader) {
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                // Reads recipes once, at construction, from every jar or directory classpath root
                // named data. The game instead loads them from data packs on each resource reload.
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Iterator<JarEntry> it = jar.entries().asIterator(); it.hasNext(); ) {
                        JarEntry e = it.next();
                        if (e.getName().startsWith("data/")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                add(e.getName().substring("data/".length()), in);
                            }
                        }
                    }
                } else if ("file".equals(root.getProtocol())) {
                    Path dir = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) files::iterator) {
                            if (Files.isRegularFile(p)) {
                                try (InputStream in = Files.newInputStream(p)) {
                                    add(dir.relativize(p).toString().replace('\\', '/'), in);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes {@code <namespace>/recipe/<path>.json}; anything else under data/ is not a recipe. */
    private void add(String relative, InputStream in) throws IOException {
        int slash = relative.indexOf('/');
        if (slash < 0 || !relative.startsWith("recipe/", slash + 1) || !relative.endsWith(".json")) {
            return;
        }
        String path = relative.substring(slash + 1 + "recipe/".length(), relative.length() - ".json".length());
        class_2960 id = class_2960.method_60655(relative.substring(0, slash), path);
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Keeps the raw JSON without decoding it into a recipe. Malformed JSON throws out of
            // the constructor, whereas the game logs such a file and skips it.
            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
            recipes.put(id, new class_8786<>(class_5321.method_29179(RECIPE_REGISTRY, id), json));
        }
    }
}
