/*
 * Turns a list of "item:variant" lines into one Resolved value holding the chosen variant for each
 * of the five item kinds, or null where none is chosen. Each line is trimmed, split at its first
 * colon, lowercased, and matched by item name in either singular or plural form. Entries are
 * applied in order, so a later line for the same item overrides or clears an earlier one. Lines
 * that are null, blank, malformed or name an unknown item are skipped.
 */
package com.beltevio.enginecore.variant;

import com.beltevio.enginecore.SquiddyAxe;
import com.beltevio.enginecore.SquiddyCraftingTable;
import com.beltevio.enginecore.SquiddyFurnace;
import com.beltevio.enginecore.SquiddyPickaxe;
import com.beltevio.enginecore.SquiddySword;

import java.util.Locale;
import java.util.Set;

/**
 * Parses equipped variant entries of the form {@code item:variant}: known variants are set, unknown
 * variants ignored, {@code none} / {@code vanilla} / {@code default} clear.
 */
public final class EquippedVariantsParser {
	/**
	 * Each component is a lowercased key from the matching set below, or null when no known
	 * variant was set or it was cleared.
	 */
	public record Resolved(String craftingTable, String sword, String axe, String pickaxe, String furnace) {
	}

	/**
	 * Because parse lowercases the variant before lookup, only lowercase keys in these sets can
	 * ever match.
	 */
	private static final Set<String> CRAFTING = Set.copyOf(SquiddyCraftingTable.SQUIDDY_CRAFTING_TABLE_VARIANT_KEYS);
	private static final Set<String> SWORD = Set.copyOf(SquiddySword.VARIANT_KEYS);
	private static final Set<String> AXE = Set.copyOf(SquiddyAxe.VARIANT_KEYS);
	private static final Set<String> PICKAXE = Set.copyOf(SquiddyPickaxe.VARIANT_KEYS);
	private static final Set<String> FURNACE = Set.copyOf(SquiddyFurnace.VARIANT_KEYS);

	private EquippedVariantsParser() {
	}

	public static Resolved parse(Iterable<String> equippedEntries) {
		String ct = null;
		String sw = null;
		String ax = null;
		String px = null;
		String fu = null;
		// A null iterable gives the same all-null result as an empty one.
		if (equippedEntries == null)
			return new Resolved(ct, sw, ax, px, fu);
		for (String raw : equippedEntries) {
			if (raw == null)
				continue;
			String line = raw.trim();
			if (line.isEmpty())
				continue;
			int colon = line.indexOf(':');
			// Skips lines with no colon, a colon first (":x") or a colon last ("squiddy_sword:"),
			// so item and variant are never empty before trimming.
			if (colon <= 0 || colon >= line.length() - 1)
				continue;
			String item = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String var = line.substring(colon + 1).trim().toLowerCase(Locale.ROOT);
			switch (item) {
				case "squiddy_crafting_table", "squiddy_crafting_tables" -> {
					// An unknown variant leaves the previous value untouched, so "squiddy_axe:k"
					// then "squiddy_axe:unknownkey" still yields axe k when AXE holds k.
					if ("none".equals(var) || "vanilla".equals(var) || "default".equals(var))
						ct = null;
					else if (CRAFTING.contains(var))
						ct = var;
				}
				case "squiddy_sword", "squiddy_swords" -> {
					if ("none".equals(var) || "vanilla".equals(var) || "default".equals(var))
						sw = null;
					else if (SWORD.contains(var))
						sw = var;
				}
				case "squiddy_axe", "squiddy_axes" -> {
					if ("none".equals(var) || "vanilla".equals(var) || "default".equals(var))
						ax = null;
					else if (AXE.contains(var))
						ax = var;
				}
				case "squiddy_pickaxe", "squiddy_pickaxes" -> {
					if ("none".equals(var) || "vanilla".equals(var) || "default".equals(var))
						px = null;
					else if (PICKAXE.contains(var))
						px = var;
				}
				case "squiddy_furnace", "squiddy_furnaces" -> {
					if ("none".equals(var) || "vanilla".equals(var) || "default".equals(var))
						fu = null;
					else if (FURNACE.contains(var))
						fu = var;
				}
				default -> {
				}
			}
		}
		return new Resolved(ct, sw, ax, px, fu);
	}
}
