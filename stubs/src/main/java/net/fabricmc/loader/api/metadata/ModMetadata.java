// Stand-in for Fabric Loader's mod metadata (not the real class): the id and version read from fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String id, Version version) {
    public Version getVersion() {
        return version;
    }
}
