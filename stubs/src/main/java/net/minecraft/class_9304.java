// Stand-in for Minecraft's enchantments component (not the real class): enchantment id -> level.
package net.minecraft;

import java.util.Map;

public final class class_9304 {
    private final Map<class_2960, Integer> levels;

    public class_9304(Map<class_2960, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    public boolean method_57543() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
