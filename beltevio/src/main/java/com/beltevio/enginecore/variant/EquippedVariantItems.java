package com.beltevio.enginecore.variant;

import com.beltevio.enginecore.PaintablePlankBlock;

/**
 * Registry ids of <strong>equipped</strong> variant items.
 */
public final class EquippedVariantItems {
	private static final String NAMESPACE = "squidserversitems";

	private EquippedVariantItems() {
	}

	/**
	 * {@code true} if {@code idOrPath} is a full id ({@code squidserversitems:...}) or path that identifies an equipped variant.
	 */
	public static boolean isEquippedVariantEngineId(String idOrPath) {
		if (idOrPath == null || idOrPath.isBlank())
			return false;
		// Paintable plank ids are never equipped variants.
		if (PaintablePlankBlock.isPaintablePlankEngineId(idOrPath))
			return false;
		String path = idOrPath;
		// Only a colon-qualified id is checked against the namespace; a bare path goes straight to
		// the path match.
		int colon = idOrPath.indexOf(':');
		if (colon >= 0) {
			if (!NAMESPACE.equals(idOrPath.substring(0, colon)))
				return false;
			path = idOrPath.substring(colon + 1);
		}
		return matchesEquippedVariantPath(path);
	}

	/**
	 * True when the equipped variant is a <strong>block</strong> (crafting table or furnace).
	 */
	public static boolean isEquippedVariantBlockEngineId(String idOrPath) {
		if (!isEquippedVariantEngineId(idOrPath))
			return false;
		String path = pathOnly(idOrPath);
		// The outer check already passed, so only the prefix decides block versus tool here.
		return path.startsWith("squiddy_crafting_table_")
				|| path.startsWith("squiddy_furnace_");
	}

	private static boolean matchesEquippedVariantPath(String path) {
		if (path.startsWith("squiddy_crafting_table_"))
			return true;
		if (path.startsWith("squiddy_furnace_"))
			return true;
		// Tool variants need both the squiddy_ prefix and a tool suffix, so "squiddy_x_sword"
		// matches but "x_sword" does not.
		if (!path.startsWith("squiddy_"))
			return false;
		return path.endsWith("_sword") || path.endsWith("_axe") || path.endsWith("_pickaxe");
	}

	/**
	 * Splits at the first colon only, so "a:b:c" yields "b:c".
	 */
	private static String pathOnly(String idOrPath) {
		int colon = idOrPath.indexOf(':');
		return colon >= 0 ? idOrPath.substring(colon + 1) : idOrPath;
	}
}
