// Stand-in for Minecraft's block state property (not the real class): a name and the values it may take.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    public class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** The value a fresh block's first state takes. */
    T firstValue() {
        return values.get(0);
    }

    @Override
    public String toString() {
        return name;
    }
}
