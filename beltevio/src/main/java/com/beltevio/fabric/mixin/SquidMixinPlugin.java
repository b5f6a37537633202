package com.beltevio.fabric.mixin;

import com.beltevio.fabric.ItemStackPacketCodecProbe;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin that picks the item-stack write mixins matching the
 * loaded PacketByteBuf's writeItemStack signature.
 */
@SuppressWarnings("unused")
public final class SquidMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Never skip the MinecraftServer resource-pack mixins.
        if (mixinClassName.endsWith("MinecraftServerResourcePackMixin")
                || mixinClassName.endsWith("MinecraftDedicatedServerResourcePackMixin")) {
            return true;
        }
        if (mixinClassName.endsWith("ItemStackPacketCodecSquidMixin")) {
            // The codec mixin applies only when no writeItemStack overload was found and the codec
            // encode probe succeeds.
            int mode = packetByteBufWriteItemStackMode();
            return mode == 0 && ItemStackPacketCodecProbe.hasPacketCodecEncode();
        }
        // PacketByteBuf mixins are chosen by the detected writeItemStack mode:
        // mode 1 (one-arg writeItemStack) applies the legacy mixins,
        // mode 2 applies the stack-components mixin.
        if (!mixinClassName.contains("PacketByteBufMixin")) {
            return true;
        }
        int mode = packetByteBufWriteItemStackMode();
        if (mixinClassName.endsWith("PacketByteBufMixinStackComponents")) {
            return mode == 2;
        }
        if (mixinClassName.endsWith("PacketByteBufMixinLegacy")) {
            return mode == 1;
        }
        // Checked after the more specific suffixes; a name such as PacketByteBufMixinLegacy also
        // contains PacketByteBufMixin, so order matters.
        if (mixinClassName.endsWith("PacketByteBufMixin")) {
            return mode == 1;
        }
        // Other names containing PacketByteBufMixin apply regardless of mode.
        return true;
    }

    /**
     * -1 means not yet detected; volatile lets the double-checked lock in the accessor publish the
     * result safely.
     */
    private static volatile int packetByteBufWriteItemStackMode = -1;

    private static int packetByteBufWriteItemStackMode() {
        int m = packetByteBufWriteItemStackMode;
        if (m != -1)
            return m;
        // The second read under the lock keeps concurrent callers from scanning the bytecode
        // twice.
        synchronized (SquidMixinPlugin.class) {
            m = packetByteBufWriteItemStackMode;
            if (m != -1)
                return m;
            m = detectPacketByteBufWriteItemStackModeFromBytecode();
            packetByteBufWriteItemStackMode = m;
            return m;
        }
    }

    private static int detectPacketByteBufWriteItemStackModeFromBytecode() {
        // 0 when no matching writeItemStack overload is found.
        int mode = 0;
        // Reads the class file as a resource rather than loading the class, so it is not loaded
        // before mixins apply.
        try (InputStream in = SquidMixinPlugin.class.getClassLoader()
                .getResourceAsStream("net/minecraft/network/PacketByteBuf.class")) {
            if (in == null)
                return mode;
            byte[] bytes = in.readAllBytes();
            ClassNode node = new ClassNode();
            // Only method names and descriptors are needed, so code, debug info and frames are
            // skipped.
            new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (node.methods == null)
                return mode;
            for (MethodNode m : node.methods) {
                if (!"writeItemStack".equals(m.name))
                    continue;
                Type[] args = Type.getArgumentTypes(m.desc);
                // A two-arg overload whose second parameter is a boolean marks stack components.
                if (args.length == 2 && args[1].getSort() == Type.BOOLEAN) {
                    return 2;
                }
                // Prefer legacy when we see a 1-arg method.
                if (args.length == 1) {
                    // Keep searching; but if only legacy found, we'll keep mode=1.
                    mode = Math.max(mode, 1);
                }
            }
        } catch (Throwable ignored) {
            // On failure, keep whatever was detected so far.
            return mode;
        }
        return mode;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return List.of();
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
