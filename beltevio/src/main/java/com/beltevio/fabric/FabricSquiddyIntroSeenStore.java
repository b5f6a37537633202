/*
 * Keeps an in-memory set of player UUIDs that have had the first-craft hint and mirrors it to an
 * append-only text file under the config directory. init sets the path and loads existing lines,
 * and tryMarkFirstTime adds a UUID and appends it only when it was new. Before init, marks still
 * work in memory but nothing is written.
 */
package com.beltevio.fabric;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists which players have already received the first Squiddy craft system hint (UUID file under config dir).
 */
public final class FabricSquiddyIntroSeenStore {

    private static final Set<UUID> SEEN = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private static Path file;

    private FabricSquiddyIntroSeenStore() {
    }

    public static void init() {
        file = FabricLoader.getInstance().getConfigDir().resolve("squidserversitems/squiddy_craft_intro_seen.txt");
        load();
    }

    /** @return true if this was the first time this player is recorded since first init (persisted). */
    public static boolean tryMarkFirstTime(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        // The set's add is atomic, so among concurrent calls for one UUID only one returns true.
        if (!SEEN.add(playerId)) {
            return false;
        }

        appendUuid(playerId);

        return true;
    }

    private static void load() {
        if (file == null || !Files.isRegularFile(file)) {
            return;
        }

        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String t = line == null ? "" : line.trim();

                // Blank lines and lines starting with # are skipped, and each malformed UUID is
                // ignored on its own.
                if (t.isEmpty() || t.startsWith("#")) {
                    continue;
                }

                try {
                    SEEN.add(UUID.fromString(t));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Synchronized so lines appended from different threads do not interleave; parent directories
     * are created each time before the file is opened in append mode.
     */
    private static synchronized void appendUuid(UUID id) {
        if (file == null) {
            return;
        }

        try {
            Files.createDirectories(file.getParent());

            try (BufferedWriter w = Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND)) {
                w.write(id.toString());
                w.newLine();
            }
        } catch (IOException ignored) {
        }
    }
}
