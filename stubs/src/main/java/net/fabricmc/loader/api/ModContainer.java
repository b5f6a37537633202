// Stand-in for Fabric Loader's mod container (not the real class): only what this mod calls.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public record ModContainer(ModMetadata metadata) {
    public ModMetadata getMetadata() {
        return metadata;
    }
}
