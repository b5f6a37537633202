/*
 * Pushes a required resource pack to one player by reflectively probing whatever send API the
 * running game exposes. sendToPlayer resolves a URL and SHA-1 hash, derives a stable pack UUID and
 * a prompt text component, then tries three strategies in order: a matching method on the player,
 * a matching method on its connection handler, and a pack-push packet built and handed to a
 * one-argument method on that handler. tryInvokeSendPack and the packet builder both fill
 * arguments purely by parameter type. Three static AtomicBooleans are shared by all calls, so each
 * warning and the method dump are logged at most once per loaded class.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.resourcepack.FabricMergedResourcePackService26;
import com.beltevio.fabric.resourcepack.FabricResourcePackResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ResourcePackSender26 {

    private static final Logger LOGGER = LoggerFactory.getLogger("squidserversitems");

    private static final String PACK_PROMPT =
            "This server requires its resource pack for Northwind custom items and textures.";

    private static final AtomicBoolean LOGGED_PACK_GLOBALS_MISS = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_FAIL = new AtomicBoolean(false);
    private static final AtomicBoolean LOGGED_METHOD_DUMP = new AtomicBoolean(false);

    private ResourcePackSender26() {}

    /**
     * Returns true only when some reflective call completed without throwing, and false for a null
     * player, a missing URL or hash, or when every strategy fails. The server is used only when it
     * is a MinecraftServer; otherwise the resolver receives null.
     */
    static boolean sendToPlayer(Object player, Object server) {
        if (player == null) return false;

        if (server instanceof MinecraftServer ms) {
            // Runs on every send, not just once, and always before resolving the URL and hash.
            FabricMergedResourcePackService26.kickoffOnServerStarting(ms);
        }

        // The resolver gives the effective pack (a merged pack once one is set) or the CDN default.
        FabricResourcePackResolver.Result resolved =
                FabricResourcePackResolver.resolve(server instanceof MinecraftServer ms ? ms : null);
        final String url = resolved.url();
        final String sha = resolved.sha1Hex40();

        // A null or blank URL or hash stops here; compareAndSet lets only the first such call log
        // the warning.
        if (url == null || url.isBlank() || sha == null || sha.isBlank()) {
            if (LOGGED_PACK_GLOBALS_MISS.compareAndSet(false, true)) {
                LOGGER.warn("[resourcepack] 26.x: missing modern pack URL/SHA from FabricResourcePackResolver \u2014 not sending pack");
            }
            return false;
        }

        // A name-based UUID (UUID.nameUUIDFromBytes) of "url|sha", so the same pair always yields
        // the same id, and changing either the URL or the hash yields a new id.
        UUID packId = UUID.nameUUIDFromBytes((url + "|" + sha).getBytes(StandardCharsets.UTF_8));

        // Passed to every boolean parameter that any strategy fills, so the pack is always sent as
        // required.
        final boolean required = true;

        // Null when the Component class or its literal(String) factory cannot be found.
        Object prompt = buildPromptComponent(PACK_PROMPT);
        // When prompt is null this is Optional.empty(), so Optional parameters can still be filled
        // while parameters expecting a raw component fail to match.
        Object promptOpt = Optional.ofNullable(prompt);

        LOGGER.info("[resourcepack] 26.x: push url={} sha1={} id={}", url, sha, packId);

        // 1) Try player APIs first
        if (trySendViaPlayer(player, packId, url, sha, required, prompt, promptOpt)) {
            LOGGER.info("[resourcepack] 26.x: sent required pack to {}", safeName(player));
            return true;
        }

        // 2) Try connection/handler APIs
        Object handler = getFieldLike(player, "connection", "networkHandler", "connection");
        if (handler != null && trySendViaHandler(handler, packId, url, sha, required, prompt, promptOpt)) {
            LOGGER.info("[resourcepack] 26.x: sent required pack via handler to {}", safeName(player));
            return true;
        }

        // 3) Packet-push fallback
        if (handler != null) {
            // Reached only when a handler was found, and only after both method-based strategies
            // have failed.
            Object pkt = tryBuildResourcePackPushPacket(packId, url, sha, required, promptOpt, prompt);
            if (pkt != null && trySendPacket(handler, pkt)) {
                LOGGER.info("[resourcepack] 26.x: sent required pack via packet push to {}", safeName(player));
                return true;
            }
        }

        // If it still fails, dump candidates once
        if (LOGGED_METHOD_DUMP.compareAndSet(false, true)) {
            dumpCandidatesOnce(player, handler);
        }

        if (LOGGED_FAIL.compareAndSet(false, true)) {
            LOGGER.warn("[resourcepack] 26.x: could not find any compatible sendResourcePack API on player/handler (will not be required).");
        }
        return false;
    }

    // ------------------------------------------------------------
    // Packet push fallback
    // ------------------------------------------------------------

    private static Object tryBuildResourcePackPushPacket(UUID id, String url, String shaHex40, boolean required, Object promptOpt, Object prompt) {
        // The names are tried in order and the first class that loads is used, even if none of its
        // constructors can later be filled.
        String[] candidates = new String[] {
                "net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket",
                "net.minecraft.network.protocol.common.ClientboundResourcePackSendPacket",
                "net.minecraft.network.protocol.common.ClientboundResourcePackPacket"
        };

        Class<?> cls = null;
        for (String cn : candidates) {
            try {
                cls = Class.forName(cn);
                break;
            } catch (Throwable ignored) {
            }
        }
        if (cls == null) return null;

        // brute force: try all public constructors, fill args based on param types
        try {
            // Every parameter is mapped by type and any unmapped type skips the constructor;
            // getConstructors has no fixed order, so when several constructors fit, which one is
            // used is not fixed.
            for (Constructor<?> c : cls.getConstructors()) {
                Class<?>[] pts = c.getParameterTypes();
                Object[] args = new Object[pts.length];

                boolean ok = true;
                int strIdx = 0;

                for (int i = 0; i < pts.length; i++) {
                    Class<?> pt = pts[i];

                    if (pt == UUID.class) {
                        args[i] = id;
                    } else if (pt == String.class) {
                        // 1st string: url, 2nd string: sha1
                        args[i] = (strIdx++ == 0) ? url : shaHex40;
                    } else if (pt == boolean.class || pt == Boolean.class) {
                        args[i] = required;
                    } else if (Optional.class.isAssignableFrom(pt)) {
                        args[i] = promptOpt;
                    } else if (prompt != null && pt.isInstance(prompt)) {
                        args[i] = prompt;
                    } else {
                        // unknown param type
                        ok = false;
                        break;
                    }
                }

                if (!ok) continue;
                // An exception from newInstance reaches the outer catch, ending the search and
                // returning null without trying the remaining constructors.
                return c.newInstance(args);
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Makes two passes: first a method named send taking one parameter that accepts the packet,
     * then any public one-argument void method that accepts it. An exception from invoke ends both
     * passes with false.
     */
    private static boolean trySendPacket(Object handler, Object packet) {
        if (handler == null || packet == null) return false;

        try {
            // try "send(Packet)"
            for (Method m : handler.getClass().getMethods()) {
                if (!m.getName().equals("send")) continue;
                if (m.getParameterCount() != 1) continue;

                Class<?> pt = m.getParameterTypes()[0];
                if (pt.isInstance(packet)) {
                    m.invoke(handler, packet);
                    return true;
                }
            }

            // try any method that takes (somePacketClass)
            for (Method m : handler.getClass().getMethods()) {
                if (m.getParameterCount() != 1) continue;
                // The void return requirement narrows the second pass to methods that look like
                // sinks rather than getters or converters.
                if (m.getReturnType() != void.class) continue;

                Class<?> pt = m.getParameterTypes()[0];
                if (!pt.isInstance(packet)) continue;

                m.invoke(handler, packet);
                return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    // ------------------------------------------------------------
    // Debug dump
    // ------------------------------------------------------------

    private static void dumpCandidatesOnce(Object player, Object handler) {
        // print only interesting signatures
        try {
            // Lists player methods with 2 to 6 parameters, at least one of a type the invoker can
            // fill, so a failed match can be diagnosed from the log.
            StringBuilder sb = new StringBuilder();
            sb.append("[resourcepack] 26.x player candidate methods:\n");
            for (Method m : player.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length < 2 || p.length > 6) continue;
                boolean interesting = false;
                for (Class<?> t : p) {
                    if (t == UUID.class || t == String.class || t == byte[].class || t == URL.class || t == URI.class
                            || Optional.class.isAssignableFrom(t) || isChatComponentType(t) || t == boolean.class || t == Boolean.class) {
                        interesting = true;
                        break;
                    }
                }
                if (interesting) sb.append("  - ").append(m).append('\n');
            }
            LOGGER.warn("{}", sb);
        } catch (Throwable ignored) {}

        // The handler listing lowers the minimum to one parameter so that single-argument send
        // methods also show up. It sits in its own try block, so a failure while dumping the
        // player does not prevent this part from running.
        if (handler == null) return;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("[resourcepack] 26.x handler candidate methods:\n");
            for (Method m : handler.getClass().getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length < 1 || p.length > 6) continue;
                boolean interesting = false;
                for (Class<?> t : p) {
                    if (t == UUID.class || t == String.class || t == byte[].class || t == URL.class || t == URI.class
                            || Optional.class.isAssignableFrom(t) || isChatComponentType(t) || t == boolean.class || t == Boolean.class) {
                        interesting = true;
                        break;
                    }
                }
                if (interesting) sb.append("  - ").append(m).append('\n');
            }
            LOGGER.warn("{}", sb);
        } catch (Throwable ignored) {}
    }

    // ------------------------------------------------------------
    // Reflection: player-side send
    // ------------------------------------------------------------

    private static boolean trySendViaPlayer(Object player, UUID packId, String url, String shaHex40, boolean required, Object prompt, Object promptOpt) {
        try {
            // Null when the hash is malformed; byte[] parameters then receive null.
            byte[] shaBytes = sha1HexToBytes(shaHex40);

            // getMethods covers public methods, including inherited ones. The first method that
            // passes the shape check and invokes without throwing wins.
            for (Method m : player.getClass().getMethods()) {
                if (tryInvokeSendPack(m, player, packId, url, shaHex40, shaBytes, required, prompt, promptOpt)) return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ------------------------------------------------------------
    // Reflection: handler-side send (includes declared methods)
    // ------------------------------------------------------------

    private static boolean trySendViaHandler(Object handler, UUID packId, String url, String shaHex40, boolean required, Object prompt, Object promptOpt) {
        try {
            byte[] shaBytes = sha1HexToBytes(shaHex40);

            for (Method m : handler.getClass().getMethods()) {
                if (tryInvokeSendPack(m, handler, packId, url, shaHex40, shaBytes, required, prompt, promptOpt)) return true;
            }

            // After the public methods, non-public methods declared on the handler's runtime class
            // are tried as well. If setAccessible throws, the catch abandons the whole handler
            // attempt.
            for (Method m : handler.getClass().getDeclaredMethods()) {
                if (!Modifier.isPublic(m.getModifiers())) m.setAccessible(true);
                if (tryInvokeSendPack(m, handler, packId, url, shaHex40, shaBytes, required, prompt, promptOpt)) return true;
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ------------------------------------------------------------
    // Generic method invoker
    // ------------------------------------------------------------

    private static boolean tryInvokeSendPack(Method m, Object receiver, UUID packId,
                                             String url, String shaHex40, byte[] shaBytes,
                                             boolean required, Object prompt, Object promptOpt) {
        try {
            Class<?>[] p = m.getParameterTypes();
            // Only 3 to 6 parameters, with at least one URL-like type and one boolean, are
            // accepted. Beyond this shape check, the method name is never examined.
            if (p.length < 3 || p.length > 6) return false;

            boolean hasUrl = false;
            boolean hasBool = false;
            for (Class<?> t : p) {
                if (t == String.class || t == URL.class || t == URI.class) hasUrl = true;
                if (t == boolean.class || t == Boolean.class) hasBool = true;
            }
            if (!hasUrl || !hasBool) return false;

            Object[] args = new Object[p.length];
            int strIdx = 0;

            for (int i = 0; i < p.length; i++) {
                Class<?> t = p[i];

                if (t == UUID.class) {
                    args[i] = packId;
                    continue;
                }

                if (t == String.class) {
                    // The same positional rule as the packet builder: the first String gets the
                    // URL and any later String gets the hash.
                    args[i] = (strIdx++ == 0) ? url : shaHex40;
                    continue;
                }

                if (t == URL.class) {
                    // A malformed URL throws here, which rejects only this method through the
                    // catch below.
                    args[i] = new URL(url);
                    continue;
                }

                if (t == URI.class) {
                    // URI.create throws IllegalArgumentException on bad syntax, which likewise
                    // rejects only this method.
                    args[i] = URI.create(url);
                    continue;
                }

                if (t == byte[].class) {
                    args[i] = shaBytes;
                    continue;
                }

                if (t == boolean.class || t == Boolean.class) {
                    args[i] = required;
                    continue;
                }

                if (Optional.class.isAssignableFrom(t)) {
                    args[i] = promptOpt;
                    continue;
                }

                if (prompt != null && t.isInstance(prompt)) {
                    args[i] = prompt;
                    continue;
                }

                // final fallback: if it's a chat-ish type and we have ANY component instance, use that
                if (isChatComponentType(t) && prompt != null) {
                    args[i] = prompt;
                    continue;
                }

                // Any other parameter type rejects the method without invoking it.
                return false;
            }

            // Success means invoke returned normally; its return value is ignored.
            m.invoke(receiver, args);
            return true;

        } catch (Throwable ignored) {
            return false;
        }
    }

    // ------------------------------------------------------------
    // Component helpers
    // ------------------------------------------------------------

    private static boolean isChatComponentType(Class<?> t) {
        // Matching is by class name only: "net.minecraft.network.chat.Component" matches, but
        // "net.minecraft.network.chat.MutableComponent" does not, because it neither ends in
        // ".Component" nor contains "network.chat.Component".
        if (t == null || t.isPrimitive()) return false;
        String n = t.getName();
        return n.endsWith(".Component")
                || n.contains("network.chat.Component")
                || n.endsWith(".Text");
    }

    /**
     * Uses the first public static literal(String) found on Component and returns null on any
     * failure.
     */
    private static Object buildPromptComponent(String s) {
        if (s == null) return null;
        try {
            Class<?> comp = Class.forName("net.minecraft.network.chat.Component");
            for (Method m : comp.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers())) continue;
                if (!m.getName().equals("literal")) continue;
                if (m.getParameterCount() != 1) continue;
                if (m.getParameterTypes()[0] != String.class) continue;
                return m.invoke(null, s);
            }
        } catch (Throwable ignored) {}
        return null;
    }

    // ------------------------------------------------------------
    // Misc
    // ------------------------------------------------------------

    private static byte[] sha1HexToBytes(String shaHex40) {
        // Requires exactly 40 characters and decodes each pair of hex digits into one byte, high
        // nibble first. For example, "a3" gives hi 10 and lo 3, so 0xA3 (-93 as a signed byte).
        // Character.digit accepts upper and lower case, and any non-hex character yields null.
        if (shaHex40 == null || shaHex40.length() != 40) return null;
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            int hi = Character.digit(shaHex40.charAt(i * 2), 16);
            int lo = Character.digit(shaHex40.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) return null;
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Each name is tried independently, and exceptions for one name are swallowed so the next can
     * still be tried. Returns null if every field is missing, unreadable or null.
     */
    private static Object getFieldLike(Object obj, String... names) {
        if (obj == null) return null;
        for (String n : names) {
            try {
                Field f = obj.getClass().getDeclaredField(n);
                f.setAccessible(true);
                Object v = f.get(obj);
                if (v != null) return v;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Reads the profile name reflectively for log messages and falls back to the runtime class's
     * simple name when that lookup fails or gives a blank name.
     */
    private static String safeName(Object player) {
        if (player == null) return "<null>";
        try {
            Object profile = player.getClass().getMethod("getGameProfile").invoke(player);
            if (profile != null) {
                Object name = profile.getClass().getMethod("getName").invoke(profile);
                if (name instanceof String s && !s.isBlank()) return s;
            }
        } catch (Throwable ignored) {}
        return player.getClass().getSimpleName();
    }
}
