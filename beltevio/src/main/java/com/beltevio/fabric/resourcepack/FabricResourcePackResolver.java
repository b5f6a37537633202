package com.beltevio.fabric.resourcepack;

import com.beltevio.enginecore.resourcepack.MinecraftVersionCompare;
import com.beltevio.fabric.FabricRuntimeMcVersion;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.server.MinecraftServer;

/**
 * Resolves the Minecraft resource pack URL and SHA-1 hex for Fabric servers.
 * <p>
 * Priority: effective pack if one was set → else the CDN pack for the runtime Minecraft version
 * (>= 1.21.4 vs older).
 */
public final class FabricResourcePackResolver {
    /**
     * required is true only when both a url and a normalized 40-digit hash are present;
     * skipDuplicateSend is true only when the server already advertises that same pair.
     */
    public record Result(String url, String sha1Hex40, boolean required, boolean skipDuplicateSend) {}

    private FabricResourcePackResolver() {}

    public static final String PACK_PROMPT =
            "This server requires its resource pack for Blockhaven custom items and textures.";

    private static final AtomicReference<Effective> EFFECTIVE = new AtomicReference<>();

    public record Effective(String url, String sha1Hex40) {}

    /**
     * Override the resolved URL+SHA used for advertising and join sends. A {@code null}, blank or invalid
     * argument reverts to the CDN default.
     */
    public static void setEffectivePack(String url, String sha1Hex40) {
        String u = url != null ? url.trim() : null;
        String s = FabricResourcePackHash.normalizeHex40(sha1Hex40);
        // A bad hash alone also clears the override, so the CDN default is used rather than a
        // half-set pair.
        if (u == null || u.isBlank() || s == null) {
            EFFECTIVE.set(null);
        } else {
            EFFECTIVE.set(new Effective(u, s));
        }
    }

    private static String runtimeMinecraftVersion() {
        return FabricRuntimeMcVersion.resolve();
    }

    private static boolean useModernPack() {
        String mc = runtimeMinecraftVersion();
        // Parse failure or an unknown version selects the older pack.
        return mc != null && MinecraftVersionCompare.parse(mc) != null && MinecraftVersionCompare.isAtLeast1214(mc);
    }

    /** Stable UUID for this pack, derived from the resolved URL+hash. */
    public static UUID packId() {
        Effective ef = EFFECTIVE.get();
        boolean modern = useModernPack();
        String url = ef != null ? ef.url
                : (modern
                        ? "https://mod-cdn.packhost.example/customitems-1.21.4-plus.zip"
                        : "https://mod-cdn.packhost.example/customitems-1.20-to-1.21.3.zip");
        String sha = ef != null ? ef.sha1Hex40
                : FabricResourcePackHash.normalizeHex40(modern
                        ? "907CA09D199B79C6DB017ED38EB46161B28D4EFE"
                        : "CD51ACE753579028FB8827019E9521478076CA43");
        // Unreachable with the built-in defaults, but keeps the id deterministic if an override or
        // default ever fails to normalize.
        if (url == null || url.isBlank() || sha == null) {
            String tag = (url == null || url.isBlank()) ? "missing-url" : "missing-sha";
            return UUID.nameUUIDFromBytes(("packGlobals|" + tag + "|modern=" + modern).getBytes(StandardCharsets.UTF_8));
        }
        String key = url + "|" + sha;
        // Name-based UUID of "url|sha", so the same pack always gets the same id. It matches the
        // id the sender computes when the hash is normalized identically.
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    public static Result resolve(MinecraftServer server) {
        Effective ef = EFFECTIVE.get();
        boolean modern = useModernPack();
        String url = ef != null ? ef.url
                : (modern
                        ? "https://mod-cdn.packhost.example/customitems-1.21.4-plus.zip"
                        : "https://mod-cdn.packhost.example/customitems-1.20-to-1.21.3.zip");
        String rawSha = ef != null ? ef.sha1Hex40
                : (modern
                        ? "907CA09D199B79C6DB017ED38EB46161B28D4EFE"
                        : "CD51ACE753579028FB8827019E9521478076CA43");
        String sha40 = FabricResourcePackHash.normalizeHex40(rawSha);
        boolean ok = url != null && !url.isBlank() && sha40 != null;
        // Skip sending when the server already advertises this exact pack.
        boolean skip = ok && serverPackMatchesResolved(server, url, sha40);
        return new Result(url, sha40, ok, skip);
    }

    /**
     * True when this server is already advertising the same URL + SHA-1 (so a duplicate pack prompt
     * would be redundant). Trimmed URL, normalized hex SHA.
     */
    private static boolean serverPackMatchesResolved(
            MinecraftServer server, String resolvedUrl, String resolvedHex40) {
        // A null server, as passed by the mixin hook, always reports no match, so skip is never
        // set there.
        if (server == null || resolvedUrl == null || resolvedUrl.isBlank() || resolvedHex40 == null) return false;
        Optional<MinecraftServer.class_7460> opt = server.method_43659();
        if (opt.isEmpty()) return false;
        MinecraftServer.class_7460 p = opt.get();
        String srvUrl = p.comp_784();
        String srvHash = FabricResourcePackHash.normalizeHex40(p.comp_785());
        if (srvUrl == null || srvUrl.isBlank() || srvHash == null) return false;
        // Hashes are compared after normalization, so case or padding differences in the server's
        // hash do not prevent a match.
        return srvUrl.trim().equals(resolvedUrl.trim()) && srvHash.equals(resolvedHex40);
    }
}
