package com.beltevio.fabric.resourcepack;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks used by Mixin to influence dedicated server resource pack advertisement.
 */
public final class ResourcePackMixinHooks {
    private ResourcePackMixinHooks() {}

    /**
     * Head hook for {@link MinecraftServer#method_43659()}; replaces the returned properties when the pack resolves.
     * Note: return type is {@code Optional} with a wildcard generic, so we use {@code Optional<?>}.
     */
    public static void onGetResourcePackPropertiesHead(
            MinecraftServer server, CallbackInfoReturnable<Optional<?>> cir) {
        // Passes null so resolve never checks the server's current properties; checking them from
        // inside their own accessor would re-enter this hook.
        FabricResourcePackResolver.Result r = FabricResourcePackResolver.resolve(null);
        if (!r.required() || r.sha1Hex40() == null) return;
        Optional<?> props = ServerResourcePackPropertiesFactory.tryBuild();
        if (props.isPresent()) {
            // The original return value is replaced only when properties could be built; otherwise
            // the server's own value stands.
            cir.setReturnValue(props);
        }
    }
}
