// Stand-in for Minecraft's dedicated server (not the real class): advertises the resource pack of its properties.
package net.minecraft;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;

public class class_3176 extends MinecraftServer {
    /** The resource pack settings (empty when server.properties names no pack). */
    public Optional<MinecraftServer.class_7460> resourcePackProperties = Optional.empty();

    @Override
    public Optional<MinecraftServer.class_7460> method_43659() {
        return resourcePackProperties;
    }
}
