// Stand-in for the dedicated server's start (not the real class): the host's part and no more; the README's example.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_2720;
import net.minecraft.class_3176;
import net.minecraft.class_3222;
import net.minecraft.class_3441;
import net.minecraft.class_7439;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Starts the mods as Fabric does (from fabric.mod.json), starts a dedicated server, joins the players named on the
 * command line with their offline-mode UUIDs, runs enough ticks for the work the mods schedule on join, stops,
 * and prints what each player was sent and holds.
 */
public final class Main {
    private static final int TICKS = 130;

    private Main() {
    }

    /**
     * Each argument is taken as the name of a player to join, unlike the real server's Main, which
     * reads its arguments as launch options and accepts no player names.
     */
    public static void main(String[] names) throws ReflectiveOperationException {
        FabricLoader.startMods();
        class_3176 server = new class_3176();
        server.start();
        List<class_3222> players = new ArrayList<>();
        for (String name : names) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            class_3222 player = new class_3222(server, server.method_30002(), uuid, name);
            server.join(player);
            players.add(player);
        }
        // The loop runs a fixed 130 ticks and then stops, unlike the real server, which keeps
        // ticking until it is told to stop.
        for (int i = 0; i < TICKS; i++) {
            server.tick();
        }
        server.stop();

        for (class_3222 player : players) {
            System.out.println(player.method_5477().getString() + " (" + player.method_5667() + ")");
            System.out.println("  sent:");
            for (Object packet : player.field_13987.sentPackets) {
                System.out.println("    " + describe(packet));
            }
            List<String> held = new ArrayList<>();
            for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                class_1799 stack = player.method_31548().method_5438(slot);
                if (!stack.method_7960()) {
                    held.add("    slot " + slot + ": " + stack(stack));
                }
            }
            System.out.println(held.isEmpty() ? "  holds: nothing" : "  holds:\n" + String.join("\n", held));
        }
    }

    private static String describe(Object packet) {
        if (packet instanceof class_2720 p) {
            return "resource pack " + p.url() + " sha1 " + p.hash() + (p.required() ? " (required)" : "");
        }
        if (packet instanceof class_7439 p) {
            return "chat: " + p.content().getString();
        }
        if (packet instanceof class_3441.UnlockNotice p) {
            return "recipes unlocked (" + p.recipes().size() + (p.showToast() ? ", toast): " : "): ") + p.recipes();
        }
        if (packet instanceof class_2649 p) {
            long filled = p.contents().stream().filter(s -> !s.method_7960()).count();
            return "screen " + p.syncId() + " contents: " + p.contents().size() + " slots, " + filled + " filled";
        }
        if (packet instanceof class_2653 p) {
            return "screen " + p.syncId() + " slot " + p.slot() + ": " + stack(p.stack());
        }
        return packet.getClass().getSimpleName();
    }

    private static String stack(class_1799 stack) {
        Object cmd = stack.method_58694(class_9334.field_49637);
        class_9279 data = stack.method_58694(class_9334.field_49628);
        return stack.method_7947() + " x " + stack.method_7909() + (cmd != null ? " model data " + cmd : "")
                + (data != null ? " data " + data.method_57461() : "");
    }
}
