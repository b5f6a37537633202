package com.beltevio.fabric.variant;

import com.beltevio.enginecore.SquiddyArmor;
import com.beltevio.enginecore.SquiddyArmorSlot;
import com.beltevio.enginecore.variant.EquippedVariantsParser;
import com.beltevio.fabric.SquiddyVariantSync;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The squiddy variants each player has equipped, read on join from
 * config/squidserversitems/&lt;uuid&gt;.txt: one {@code item:variant} line per entry, as
 * {@link EquippedVariantsParser} reads them, plus {@code squiddy_<slot>:<variant>} lines for armor.
 */
public final class AccountVariantService {

    /**
     * The single shared instance. init must run before players join, or dir stays null and load
     * finds nothing.
     */
    public static final AccountVariantService INSTANCE = new AccountVariantService();

    /** Armor lines with one of these clear the slot, as the parser does for tools. */
    private static final List<String> CLEAR = List.of("none", "vanilla", "default");

    /**
     * The tools come from the parser; the armor map only holds slots that have a known variant.
     */
    private record Equipped(EquippedVariantsParser.Resolved tools, Map<SquiddyArmorSlot, String> armor) {
    }

    /**
     * Kept per player, because the lookups run while stacks are being sent and must not touch
     * the disk.
     */
    private final Map<UUID, Equipped> equipped = new ConcurrentHashMap<>();

    /** Null until init runs; then no file is read and every player keeps vanilla items. */
    private Path dir;

    private AccountVariantService() {
    }

    public void init() {
        // The same folder that holds the first-craft hint file.
        dir = FabricLoader.getInstance().getConfigDir().resolve("squidserversitems");
    }

    public void onPlayerJoin(class_3222 player, MinecraftServer server) {
        // The file is read here on the calling thread, before any lookup needs it. A rejoin
        // replaces the earlier entry, so edits to the file take effect on the next join.
        equipped.put(player.method_5667(), load(player.method_5667()));
        // The re-skin writes inventories and screens, which belongs on the server thread.
        server.execute(() -> SquiddyVariantSync.refreshFromAccount(player));
    }

    public String variantKey(UUID id, String name) {
        return key(id, e -> e.tools().craftingTable());
    }

    public String squiddyFurnaceVariantKey(UUID id, String name) {
        return key(id, e -> e.tools().furnace());
    }

    public String squiddySwordVariantKey(UUID id, String name) {
        return key(id, e -> e.tools().sword());
    }

    public String squiddyAxeVariantKey(UUID id, String name) {
        return key(id, e -> e.tools().axe());
    }

    public String squiddyPickaxeVariantKey(UUID id, String name) {
        return key(id, e -> e.tools().pickaxe());
    }

    public String squiddyArmorVariantKey(UUID id, String name, SquiddyArmorSlot slot) {
        // A slot with no armor line gives null from the map, which key turns into "".
        return key(id, e -> e.armor().get(slot));
    }

    /**
     * Nothing equipped comes back blank rather than null, since some callers compare the key with
     * equals before checking it.
     */
    private String key(UUID id, Function<Equipped, String> pick) {
        Equipped e = equipped.get(id);
        String k = e == null ? null : pick.apply(e);
        return k == null ? "" : k;
    }

    private Equipped load(UUID id) {
        List<String> lines = List.of();
        // The file name is the UUID's standard string form followed by ".txt".
        Path file = dir == null ? null : dir.resolve(id + ".txt");
        if (file != null && Files.isRegularFile(file)) {
            try {
                lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            } catch (IOException ignored) {
                // An unreadable file counts as no file: nothing equipped.
            }
        }
        // The parser skips armor lines, so they are read here in the same way: later lines win,
        // unknown variants are ignored.
        Map<SquiddyArmorSlot, String> armor = new EnumMap<>(SquiddyArmorSlot.class);
        for (String raw : lines) {
            // The whole line is lowercased first, so "SQUIDDY_X : Foo" yields item "squiddy_x" and
            // variant "foo".
            String line = raw.trim().toLowerCase(Locale.ROOT);
            int colon = line.indexOf(':');
            // No colon (-1) or an empty item name (0) skips the line. Only the first colon splits,
            // so the variant keeps any later colons.
            if (colon <= 0) {
                continue;
            }
            String item = line.substring(0, colon).trim();
            String variant = line.substring(colon + 1).trim();
            // Every slot is checked, but a line only affects the slot whose name it matches.
            for (SquiddyArmorSlot slot : SquiddyArmorSlot.values()) {
                if (!item.equals("squiddy_" + slot.pathSuffix())) {
                    continue;
                }
                if (CLEAR.contains(variant)) {
                    armor.remove(slot);
                } else if (SquiddyArmor.VARIANT_KEYS.contains(variant)) {
                    armor.put(slot, variant);
                }
            }
        }
        // The parser gets the raw lines, not the lowercased ones, and applies its own rules to
        // them.
        return new Equipped(EquippedVariantsParser.parse(lines), armor);
    }
}
