package com.beltevio.enginecore.resourcepack;

/**
 * Pack targets of this version of the mod.
 */
public final class ResourcePackFormats {

    private ResourcePackFormats() {
    }

    /**
     * The Minecraft version this version of the mod is built for (1.21.x, as the exporter's usage
     * line names it); used when no version is given.
     */
    public static String defaultTargetMinecraftVersion() {
        // A fixed string, so every caller that omits a version gets this same value.
        return "1.21.5";
    }
}
