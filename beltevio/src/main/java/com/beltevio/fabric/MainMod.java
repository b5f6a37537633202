/*
 * Sets up the mod once at load time. It applies the default recipe policy, starts the stores and
 * schedulers, and hooks player joins into the variant, recipe-unlock and resource-pack schedulers.
 * It then registers the Polymer blocks, items, models and crack overlay items, plus two optional
 * display item sets found by reflection. Server start, stop and end-of-tick hooks drive
 * DeferredChunkAttachments. On runtimes that isRuntime26x reports as major 26 or later,
 * resource-pack join scheduling is turned off.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.recipe.EngineRecipePolicy;
import com.beltevio.enginecore.recipe.EngineRecipes;
import com.beltevio.fabric.compat.ItemSettingsCompat;
import com.beltevio.fabric.resourcepack.FabricResourcePackAdvertiser;
import com.beltevio.fabric.resourcepack.FabricResourcePackJoinScheduler;
import com.beltevio.fabric.resourcepack.FabricResourcePackResolver;
import com.beltevio.fabric.variant.AccountVariantService;

import java.lang.reflect.Method;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class MainMod implements ModInitializer {

	@Override
	public void onInitialize() {
		try {
			MainMod.class.getProtectionDomain().getCodeSource().getLocation();
			FabricLoader.getInstance().getModContainer("squidserversitems").map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
		} catch (Throwable ignored) {
		}

		EngineRecipes.applyPolicy(EngineRecipePolicy.defaults());

		FabricSquiddyIntroSeenStore.init();
		FabricRecipeUnlockJoinScheduler.init();
		FabricChunkRelightFix.init();
		AccountVariantService.INSTANCE.init();
		// Computed once and captured by the join handler, so the setup here and each join's choice
		// always agree.
		boolean is26x = isRuntime26x();
		if (!is26x) {
			FabricResourcePackJoinScheduler.init();
		}
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			AccountVariantService.INSTANCE.onPlayerJoin(handler.field_14140, server);
			FabricRecipeUnlockJoinScheduler.schedule(handler.field_14140, server);
			if (is26x) {
				return;
			}
			// Resource-pack work runs only on runtimes before 26, and only when the resolved
			// source does not report skipDuplicateSend.
			var src = FabricResourcePackResolver.resolve(server);
			if (!src.skipDuplicateSend()) {
				FabricResourcePackJoinScheduler.schedule(handler.field_14140, server);
			}
		});

		// Runs before the Polymer registrations below. Any failure is swallowed, so the rest of
		// setup still runs.
		tryRegisterPolymerModAssets();

		FabricPolymerBlocks.registerAll();
		FabricPolymerItems.registerAll();
		SquiddySwordPolymerItem.registerAllModels();
		SquiddyAxePolymerItem.registerAllModels();
		SquiddyPickaxePolymerItem.registerAllModels();
		SquiddyCraftingTablePolymerBlockItem.registerPolymerModels();
		SquiddyFurnacePolymerBlockItem.registerPolymerModels();
		registerCrackDisplayItem();
		// Both display item classes are looked up by name. Any Throwable, such as a missing class
		// or method, is swallowed, so their registration is optional. The method is made
		// accessible only when it cannot be called statically as is.
		try {
			Class<?> c = Class.forName("com.beltevio.fabric.SquiddyFurnaceDisplayPolymerItem");
			Method m = c.getDeclaredMethod("registerAll");
			if (!m.canAccess(null)) {
				m.setAccessible(true);
			}
			m.invoke(null);
		} catch (Throwable ignored) {
		}
		try {
			Class<?> c = Class.forName("com.beltevio.fabric.SquiddyCraftingTableDisplayPolymerItem");
			Method m = c.getDeclaredMethod("registerAll");
			if (!m.canAccess(null)) {
				m.setAccessible(true);
			}
			m.invoke(null);
		} catch (Throwable ignored) {
		}

		FabricBlockInteractionListener.register();
		FabricSquiddyMiningController.register();
		FabricPaintPlankOrphanCleanup.init();

		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			DeferredChunkAttachments.markServerStarted();
			FabricResourcePackAdvertiser.ensureAdvertised(server);
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> DeferredChunkAttachments.resetForServerStop());
		ServerTickEvents.END_SERVER_TICK.register(DeferredChunkAttachments::tick);
	}

	/**
	 * Best-effort MC major >= 26 detection from {@link class_155#method_16673()} / fabric mod container.
	 */
	private static boolean isRuntime26x() {
		// Uses the loader's minecraft version string first and falls back to class_155 when that
		// is absent or blank. For example, "1.21.4" gives "1", so major 1 and false. A string with
		// no digits makes parseInt throw, and the catch returns false.
		try {
			String v = FabricLoader.getInstance()
				.getModContainer("minecraft")
				.map(c -> c.getMetadata().getVersion().getFriendlyString())
				.orElse(null);
			if (v == null || v.isBlank()) {
				v = class_155.method_16673().toString();
			}
			if (v == null) {
				return false;
			}
			var s = v.trim();
			if (s.startsWith("26.")) {
				return true;
			}
			int dot = s.indexOf('.');
			String majorStr = dot > 0 ? s.substring(0, dot) : s;
			int major = Integer.parseInt(majorStr.replaceAll("[^0-9]", ""));
			return major >= 26;
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static void tryRegisterPolymerModAssets() {
		try {
			// Loaded by name so the mod still loads when the Polymer resource pack module is
			// absent.
			Class<?> utils = Class.forName("eu.pb4.polymer.resourcepack.api.PolymerResourcePackUtils");
			Method m = utils.getMethod("addModAssets", String.class);
			m.invoke(null, "squidserversitems");
		} catch (Throwable e) {
		}
	}
	
	private static void registerCrackDisplayItem() {
		// Registers ten items, stages 0 through 9, each with stack size 1. ITEMS[st] holds stage
		// st, so ITEMS needs at least ten slots.
		for (int st = 0; st <= 9; st++) {
			String path = "crack_display_" + st;
			class_2960 id = FabricIdentifiers.id("squidserversitems", path);
			class_1792 item = class_2378.method_10230(class_7923.field_41178, id,
					new SquiddyCrackOverlayPolymerItem(
							ItemSettingsCompat.withId(new class_1792.class_1793().method_7889(1), id),
							st));
			SquiddyCrackOverlayPolymerItem.ITEMS[st] = item;
		}
	}
}
