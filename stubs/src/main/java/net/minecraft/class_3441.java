// Stand-in for Minecraft's server recipe book (not the real class): known recipe ids; unlocking notifies the player.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_3441 {
    private final Set<class_2960> recipes = new LinkedHashSet<>();

    /** The notice the host sends when recipes are added to a player's book. */
    public record UnlockNotice(List<class_2960> recipes, boolean showToast) implements class_2596<Object> {
    }

    public boolean method_14878(class_2960 id) {
        return recipes.contains(id);
    }

    public int method_14903(Collection<class_8786<?>> entries, class_3222 player) {
        List<class_2960> added = new ArrayList<>();
        for (class_8786<?> entry : entries) {
            class_2960 id = entry.comp_1932().method_29177();
            if (recipes.add(id)) {
                added.add(id);
            }
        }
        if (!added.isEmpty() && player.field_13987 != null) {
            player.field_13987.method_14364(new UnlockNotice(added, true));
        }
        return added.size();
    }
}
