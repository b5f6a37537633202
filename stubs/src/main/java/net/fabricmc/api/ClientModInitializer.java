// Stand-in for Fabric Loader's client entrypoint interface (not the real class): only what this mod calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
