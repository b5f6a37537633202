// Stand-in for Fabric Loader's mod version (not the real class): only what this mod calls.
package net.fabricmc.loader.api;

public record Version(String text) {
    public String getFriendlyString() {
        return text;
    }
}
