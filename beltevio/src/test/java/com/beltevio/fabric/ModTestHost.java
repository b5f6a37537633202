package com.beltevio.fabric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3176;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Does the host's part for the tests: the mod is started once per test run through fabric.mod.json (its
 * registries are global, as in the game), with the config folder in a temporary directory.
 */
public final class ModTestHost {
    public static final Path CONFIG_DIR;
    private static boolean started;

    static {
        try {
            // Set in the static initialiser, so the property is in place before any startMod call,
            // which needs this class loaded first.
            CONFIG_DIR = Files.createTempDirectory("squid-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("stubs.configDir", CONFIG_DIR.toString());
    }

    private ModTestHost() {
    }

    /**
     * Synchronized with the flag, so the mod starts once per JVM. The flag is set only after a
     * successful start, so a failed start is tried again on the next call.
     */
    public static synchronized void startMod() {
        if (!started) {
            try {
                FabricLoader.startMods();
            } catch (ReflectiveOperationException e) {
                // Rethrown unchecked so that callers need no throws clause.
                throw new IllegalStateException(e);
            }
            started = true;
        }
    }

    /** A started dedicated server (SERVER_STARTED has run). */
    public static class_3176 startServer() {
        startMod();
        // Each call makes a new server, but the registries from the first start stay in place.
        class_3176 server = new class_3176();
        server.start();
        return server;
    }

    public static UUID offlineUuid(String name) {
        // A name-based UUID of "OfflinePlayer:" plus the name, so the same name gives the same
        // UUID in every run.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A new player in the server's overworld, not yet joined. */
    public static class_3222 player(MinecraftServer server, String name) {
        return new class_3222(server, server.method_30002(), offlineUuid(name), name);
    }

    public static class_3222 join(MinecraftServer server, String name) {
        class_3222 player = player(server, name);
        // Only join() adds the player to the server; player() alone does not.
        server.join(player);
        return player;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }
}
