package com.beltevio.fabric;

import java.lang.reflect.Method;

import net.minecraft.class_1799;

/**
 * Locates {@code ItemStack}'s nested {@code PacketCodec} class that declares a
 * void method taking {@code (RegistryByteBuf, ItemStack)}.
 */
public final class ItemStackPacketCodecProbe {
    private ItemStackPacketCodecProbe() {
    }

    /**
     * LinkageError is caught as well, so a class that exists but fails to load counts as absent.
     */
    private static Class<?> classOrNull(String binaryName) {
        try {
            return Class.forName(binaryName);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * @return the nested codec class on {@link class_1799}, or {@code null} if none found
     */
    public static Class<?> findItemStackPacketEncoderClass() {
        // Looked up by name so a runtime lacking these types returns null instead of failing to
        // link; the names are the intermediary ones of RegistryByteBuf and PacketCodec, as the
        // runtime's class_1799 is.
        Class<?> registryByteBuf = classOrNull("net.minecraft.class_9129");
        Class<?> packetCodec = classOrNull("net.minecraft.class_9139");
        if (registryByteBuf == null || packetCodec == null) {
            return null;
        }
        for (Class<?> nested : class_1799.class.getDeclaredClasses()) {
            if (!packetCodec.isAssignableFrom(nested)) {
                continue;
            }
            for (Method m : nested.getDeclaredMethods()) {
                if (m.getReturnType() != void.class || m.getParameterCount() != 2) {
                    continue;
                }
                Class<?>[] p = m.getParameterTypes();
                // Accepts subtypes in both positions, so an encode taking a narrower buffer or
                // stack type still matches.
                if (!registryByteBuf.isAssignableFrom(p[0]) || !class_1799.class.isAssignableFrom(p[1])) {
                    continue;
                }
                // Rules out methods whose first parameter is itself a stack type, keeping only
                // buffer-first encode signatures.
                if (!class_1799.class.isAssignableFrom(p[0])) {
                    return nested;
                }
            }
        }
        return null;
    }

    /**
     * Runs the full reflective search on every call; nothing is cached.
     */
    public static boolean hasPacketCodecEncode() {
        return findItemStackPacketEncoderClass() != null;
    }
}
