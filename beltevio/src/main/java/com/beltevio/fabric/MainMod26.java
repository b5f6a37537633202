/*
 * Fabric entry point that sets up the mod's server-side content in a fixed order. It applies the
 * default recipe policy and initialises the intro-seen store, then registers Polymer assets when
 * Polymer is present. After that it registers blocks, items and crack overlay items, followed by
 * the mining controller and the block interaction listener. Last, it ties DeferredChunkAttachments
 * to the server lifecycle.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.recipe.EngineRecipePolicy;
import com.beltevio.enginecore.recipe.EngineRecipes;

import java.lang.reflect.Method;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class MainMod26 implements ModInitializer {
    @Override
    public void onInitialize() {
        try {
            java.security.CodeSource cs = MainMod26.class.getProtectionDomain().getCodeSource();
            java.net.URL loc = (cs != null) ? cs.getLocation() : null;
            FabricLoader.getInstance().getModContainer("squidserversitems")
                    .map(mc -> mc.getMetadata().getVersion().getFriendlyString())
                    .orElse("unknown");
        } catch (Throwable ignored) {
        }

        // Apply the default recipe policy.
        EngineRecipePolicy policy = EngineRecipePolicy.defaults();
        EngineRecipes.applyPolicy(policy);
        
        FabricSquiddyIntroSeenStore.init();
        tryRegisterPolymerModAssets();
        FabricPolymerBlocks.registerAll();
        FabricPolymerItems.registerAll();
        FabricCrackOverlayItems26.registerAll();
        FabricSquiddyMiningController26.register();
        FabricBlockInteractionListener26.register();
        // Join scheduler setup is guarded, so a failure there does not stop the lifecycle hooks
        // below from being registered.
        try {
            FabricJoinSchedulers26.init();
        } catch (Throwable ignored) {
        }

        // DeferredChunkAttachments is marked started on SERVER_STARTED, reset on SERVER_STOPPING,
        // and ticked at the end of every server tick. A later server start in the same process
        // marks it started again after the reset.
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                com.beltevio.fabric.DeferredChunkAttachments.markServerStarted());
        ServerLifecycleEvents.SERVER_STOPPING.register(server ->
                com.beltevio.fabric.DeferredChunkAttachments.resetForServerStop());
        ServerTickEvents.END_SERVER_TICK.register(com.beltevio.fabric.DeferredChunkAttachments::tick);

        try {
            int total = EngineRecipes.SHAPELESS.size() + EngineRecipes.SMITHING_TRANSFORMS.size();
        } catch (Throwable ignored) {
        }
    }

    /** Registers this mod's assets with Polymer's resource pack, if Polymer is present. */
    private static void tryRegisterPolymerModAssets() {
        // The Polymer resource pack API is looked up by name and called reflectively, so
        // initialisation goes on without it. A missing class or method just means no assets are
        // registered.
        try {
            Class<?> polymerResourcePackUtils = Class.forName(
                    "eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils");
            Method addModAssets = polymerResourcePackUtils.getMethod("addModAssets", String.class);
            // The method is static, so the receiver is null. The argument is the mod id.
            addModAssets.invoke(null, "squidserversitems");
        } catch (Throwable ignored) {
        }
    }
}
