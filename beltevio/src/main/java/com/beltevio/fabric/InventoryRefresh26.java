/*
 * Pushes a player's open menu state to the client through reflection alone, so the player is taken
 * as a plain Object. refreshPlayer finds a menu with resolveMenu and calls broadcastChanges on it.
 * If that call cannot be made, it calls sendAllDataToRemote instead. Every failure is swallowed,
 * so a missing field or method leaves the inventory unsynced rather than throwing.
 */
package com.beltevio.fabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Force inventory sync for 26.x (player inventory + crafting side menus). */
final class InventoryRefresh26 {

	private InventoryRefresh26() {
	}

	/**
	 * Returns quietly when the player is null or no menu is found.
	 */
	static void refreshPlayer(Object player) {
		if (player == null) return;
		try {
			Object menu = resolveMenu(player);
			if (menu == null) {
				return;
			}

			// Prefer broadcastChanges (server->client sync). If a build doesn't expose it, fall back.
			if (invokeNoArg(menu, "broadcastChanges")) {
				return;
			}
			invokeNoArg(menu, "sendAllDataToRemote");
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Returns true only when a public no-argument method of that name exists and returns normally.
	 * A throw from inside the invoked method also gives false, which sends refreshPlayer to its
	 * fallback.
	 */
	private static boolean invokeNoArg(Object target, String method) {
		try {
			Method m = target.getClass().getMethod(method);
			if (m.getParameterCount() != 0) return false;
			m.invoke(target);
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Fields are tried before methods, and the first non-null value wins.
	 */
	private static Object resolveMenu(Object player) {
		if (player == null) return null;

		// Try common fields first (no runtime mapping deps)
		Object direct = getFieldLike(player,
				"containerMenu",
				"inventoryMenu",
				"menu");
		if (direct != null) return direct;

		// Try common methods (covers renamed internals across versions)
		Object viaMethod = invokeNoArgReturning(player,
				"containerMenu",
				"getContainerMenu",
				"inventoryMenu",
				"getInventoryMenu");
		if (viaMethod != null) return viaMethod;

		return null;
	}

	/**
	 * Walks from the runtime class up through each superclass, trying every name on one class
	 * before moving up. A name declared lower in the hierarchy therefore wins over an earlier name
	 * declared higher. setAccessible lets private fields be read, and null values are skipped.
	 */
	private static Object getFieldLike(Object obj, String... names) {
		if (obj == null) return null;
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			for (String n : names) {
				try {
					Field f = c.getDeclaredField(n);
					f.setAccessible(true);
					Object v = f.get(obj);
					if (v != null) return v;
				} catch (Throwable ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Tries the names in order and returns the first non-null result. Names that are absent, not
	 * public, or that throw are skipped.
	 */
	private static Object invokeNoArgReturning(Object target, String... names) {
		if (target == null || names == null) return null;
		for (String n : names) {
			try {
				Method m = target.getClass().getMethod(n);
				if (m.getParameterCount() != 0) continue;
				Object out = m.invoke(target);
				if (out != null) return out;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	private static String safeName(Object player) {
		try {
			// ServerPlayer#getGameProfile().getName() returns String
			Object profile = player.getClass().getMethod("getGameProfile").invoke(player);
			if (profile != null) {
				Object n = profile.getClass().getMethod("getName").invoke(profile);
				if (n instanceof String s && !s.isBlank()) return s;
			}
		} catch (Throwable ignored) {
		}
		return player.getClass().getSimpleName();
	}
}
