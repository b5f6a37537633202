/*
 * Builds the full list of Squiddy custom items. It makes a new sword, axe and pickaxe for each
 * tier on every call, then adds the shared crafting-table and furnace instances from
 * BlockRegistry.
 */
package com.beltevio.enginecore;

import com.beltevio.engineapi.CustomItem;

import java.util.ArrayList;
import java.util.List;

public final class SquiddyItems {

    private SquiddyItems() {}

    public static List<CustomItem> all() {
        List<CustomItem> out = new ArrayList<>();
        for (SquiddySwordTier t : SquiddySwordTier.values()) {
            out.add(new SquiddySword(t));
        }
        for (SquiddyAxeTier t : SquiddyAxeTier.values()) {
            out.add(new SquiddyAxe(t));
        }
        for (SquiddyPickaxeTier t : SquiddyPickaxeTier.values()) {
            out.add(new SquiddyPickaxe(t));
        }
        out.addAll(BlockRegistry.SQUIDDY_CRAFTING_TABLES);
        out.addAll(BlockRegistry.SQUIDDY_FURNACES);
        // The returned list is unmodifiable and holds 27 entries: seven tiers for each of the
        // three tools, plus three tables and three furnaces.
        return List.copyOf(out);
    }
}
