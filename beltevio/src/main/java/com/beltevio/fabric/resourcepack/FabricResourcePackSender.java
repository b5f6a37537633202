/*
 * Sends the resolved resource pack to one player by building a class_2720 object through
 * reflection and passing it to the player's field_13987 object. sendToPlayer gets the URL and hash
 * from FabricResourcePackResolver, starts the merged pack build, and stops early when the resolver
 * reports a duplicate. createPackSendPacket tries fixed constructor signatures in order and then
 * tryFlexibleConstructors, with every attempt recorded through appendAttempt. Delivery first tries
 * a public sendPacket method, then a search of public methods, then the class's own declared
 * methods.
 */
package com.beltevio.fabric.resourcepack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2720;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FabricResourcePackSender {
    private FabricResourcePackSender() {}

    /**
     * Kicks off the merged pack build, then sends the pack to the player unless the server already
     * advertises the same URL+SHA-1.
     */
    public static boolean sendToPlayer(class_3222 player, MinecraftServer server) {
        if (player == null) return false;
        FabricResourcePackResolver.Result r = FabricResourcePackResolver.resolve(server);
        // The build kickoff runs before the duplicate check, so it starts even when no packet ends
        // up being sent.
        FabricMergedResourcePackService.kickoffOnServerStarting(server, r);
        // Returns true without sending, because the server already advertises this exact URL and
        // SHA-1.
        if (r.skipDuplicateSend()) {
            return true;
        }

        String url = r.url();
        String sha1 = r.sha1Hex40();
        if (url == null || url.isBlank() || sha1 == null) return false;

        class_2561 promptText = class_2561.method_43470(FabricResourcePackResolver.PACK_PROMPT);
        StringBuilder attempts = new StringBuilder();

        // r.required() becomes the boolean argument of whichever constructor succeeds, and
        // attempts gathers one line per constructor tried.
        Object packet = createPackSendPacket(url, sha1, r.required(), promptText, attempts);
        // When no constructor worked, false is returned and the handler is never touched.
        if (packet == null) {
            if (attempts.length() > 0) {
                for (String line : attempts.toString().split("\\R")) {
                    if (!line.isBlank()) {
                    }
                }
            }
            return false;
        }

        // Held as a plain Object, so every call on it below goes through reflection.
        Object handler = player.field_13987;
        if (handler == null) return false;

        try {
            // Use sendPacket(Packet) where available.
            java.lang.reflect.Method m = handler.getClass().getMethod("sendPacket", class_2596.class);
            m.invoke(handler, packet);
            return true;
        } catch (Throwable ignored) {
            // Fallback for remapped builds / access differences.
        }

        try {
            // Single-arg void methods accepting the packet, preferring names starting with "send".
            java.lang.reflect.Method best = null;
            for (java.lang.reflect.Method m : handler.getClass().getMethods()) {
                if (m.getParameterCount() != 1) continue;
                if (m.getReturnType() != void.class) continue;
                Class<?> p0 = m.getParameterTypes()[0];
                if (!p0.isInstance(packet)) continue;
                // The first match is kept and replaced only when its name lacks the "send" prefix
                // and the new one has it; for matches named a, sendX, sendY in that order, sendX
                // is chosen.
                if (best == null || (!best.getName().startsWith("send") && m.getName().startsWith("send"))) {
                    best = m;
                }
            }
            if (best != null) {
                best.invoke(handler, packet);
                return true;
            }
            // Deep search for non-public methods.
            for (java.lang.reflect.Method m : handler.getClass().getDeclaredMethods()) {
                if (m.getParameterCount() != 1) continue;
                if (m.getReturnType() != void.class) continue;
                Class<?> p0 = m.getParameterTypes()[0];
                if (!p0.isInstance(packet)) continue;
                m.setAccessible(true);
                m.invoke(handler, packet);
                return true;
            }
        } catch (Throwable ignored) {
        }

        // Reached only when all three delivery paths found nothing or threw.
        return false;
    }

    /**
     * Builds the resource pack send packet, trying known constructor shapes first and then any constructor
     * whose parameters can be filled by type.
     */
    private static Object createPackSendPacket(
            String url, String sha1Hex40Lower, boolean required, class_2561 promptText, StringBuilder attempts) {
        // Built from the same "url|hash" key that FabricResourcePackResolver.packId uses, so both
        // yield the same UUID for the same URL and hash string.
        UUID packId = UUID.nameUUIDFromBytes((url + "|" + sha1Hex40Lower).getBytes(StandardCharsets.UTF_8));
        // May be null, as the checks below allow; the byte[] shapes are then skipped or fail.
        byte[] hashBytes = FabricResourcePackHash.sha1Hex40ToBytes(sha1Hex40Lower);
        Optional<class_2561> promptOpt = Optional.ofNullable(promptText);

        Class<?> cls = class_2720.class;
        String className = cls.getName();

        Object pkt;
        // Shapes go from the five-argument UUID form with a hex hash string, through the byte[]
        // hash form, to the four- and two-argument forms, and the first that exists and builds
        // wins.
        pkt = tryCtor(cls, new Class[] {UUID.class, String.class, String.class, boolean.class, Optional.class},
                new Object[] {packId, url, sha1Hex40Lower, required, promptOpt}, className, attempts);
        if (pkt != null) return pkt;

        if (hashBytes != null) {
            pkt = tryCtor(cls, new Class[] {UUID.class, String.class, byte[].class, boolean.class, Optional.class},
                    new Object[] {packId, url, hashBytes, required, promptOpt}, className, attempts);
            if (pkt != null) return pkt;
        }

        pkt = tryCtor(cls, new Class[] {String.class, String.class, boolean.class, class_2561.class},
                new Object[] {url, sha1Hex40Lower, required, promptText}, className, attempts);
        if (pkt != null) return pkt;

        pkt = tryCtor(cls, new Class[] {String.class, String.class, boolean.class, Optional.class},
                new Object[] {url, sha1Hex40Lower, required, promptOpt}, className, attempts);
        if (pkt != null) return pkt;

        pkt = tryCtor(cls, new Class[] {String.class, String.class}, new Object[] {url, sha1Hex40Lower}, className, attempts);
        if (pkt != null) return pkt;

        pkt = tryFlexibleConstructors(cls, packId, url, sha1Hex40Lower, required, promptText, promptOpt, hashBytes, className,
                attempts);
        if (pkt != null) return pkt;

        return null;
    }

    /**
     * Fills any constructor by parameter type: {@code UUID} id, up to two strings (url, hash hex),
     * {@code byte[]} hash, {@code boolean} required, and the prompt as {@link Optional} or a chat component.
     */
    private static Object tryFlexibleConstructors(
            Class<?> cls,
            UUID packId,
            String url,
            String shaHex,
            boolean required,
            class_2561 promptText,
            Optional<class_2561> promptOpt,
            byte[] hashBytes,
            String className,
            StringBuilder attempts) {
        // The set removes public constructors that appear again in the declared list, and
        // insertion order keeps the public ones first.
        LinkedHashSet<Constructor<?>> all = new LinkedHashSet<>();
        for (Constructor<?> c : cls.getConstructors()) {
            all.add(c);
        }
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            all.add(c);
        }
        for (Constructor<?> ctor : all) {
            // A no-argument constructor is skipped because it could not carry the URL.
            if (ctor.getParameterCount() == 0) continue;
            Class<?>[] pt = ctor.getParameterTypes();
            Object[] args = new Object[pt.length];
            try {
                int strIdx = 0;
                for (int i = 0; i < pt.length; i++) {
                    Class<?> t = pt[i];
                    if (t == UUID.class) {
                        args[i] = packId;
                    } else if (t == String.class) {
                        // Strings are filled by position: the first gets the URL, the second the
                        // hash hex, and a third makes this constructor fail; for (String, String,
                        // boolean) the arguments are url, hash, required.
                        if (strIdx == 0) {
                            args[i] = url;
                        } else if (strIdx == 1) {
                            args[i] = shaHex;
                        } else {
                            throw new IllegalArgumentException("unexpected third String");
                        }
                        strIdx++;
                    } else if (t == byte[].class) {
                        if (hashBytes == null) throw new IllegalArgumentException("needs byte[] hash");
                        args[i] = hashBytes;
                    } else if (t == boolean.class || t == Boolean.class) {
                        args[i] = required;
                    } else if (t == Optional.class) {
                        args[i] = promptOpt;
                    } else if (isLikelyChatComponentType(t)) {
                        args[i] = promptText;
                    } else {
                        throw new IllegalArgumentException("unsupported param " + t.getName());
                    }
                }
                if (!Modifier.isPublic(ctor.getModifiers())) {
                    ctor.setAccessible(true);
                }
                Object o = ctor.newInstance(args);
                appendAttempt(attempts, "[resourcepack] Built " + className + " via flexible ctor " + ctorLabel(pt));
                return o;
            } catch (Throwable t) {
                appendAttempt(attempts, "[resourcepack] flexible ctor skip " + className + ": " + t);
            }
        }
        return null;
    }

    /**
     * Accepts class_2561 and its subtypes, plus types whose names end in .Text or
     * .MutableComponent or contain network.chat.Component; primitives are rejected before the name
     * checks.
     */
    private static boolean isLikelyChatComponentType(Class<?> t) {
        if (t.isPrimitive()) return false;
        String n = t.getName();
        return class_2561.class.isAssignableFrom(t)
                || n.endsWith(".Text")
                || n.endsWith(".MutableComponent")
                || n.contains("network.chat.Component");
    }

    private static Object tryCtor(
            Class<?> cls, Class<?>[] paramTypes, Object[] args, String className, StringBuilder attempts) {
        try {
            // getConstructor needs an exact public parameter match; success and failure each add
            // one line to attempts.
            Constructor<?> ctor = cls.getConstructor(paramTypes);
            Object o = ctor.newInstance(args);
            appendAttempt(attempts, "[resourcepack] Built " + className + " via " + ctorLabel(paramTypes));
            return o;
        } catch (Throwable t) {
            appendAttempt(attempts, "[resourcepack] ctor " + className + " " + ctorLabel(paramTypes) + " : " + t);
            return null;
        }
    }

    private static void appendAttempt(StringBuilder attempts, String line) {
        // A null builder turns recording off.
        if (attempts == null) return;
        attempts.append(line).append('\n');
    }

    private static String ctorLabel(Class<?>[] paramTypes) {
        // Example: {UUID, String, boolean} becomes "(UUID, String, boolean)".
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0; i < paramTypes.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(paramTypes[i].getSimpleName());
        }
        sb.append(")");
        return sb.toString();
    }
}
