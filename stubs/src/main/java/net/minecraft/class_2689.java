// Stand-in for Minecraft's state manager (not the real class): the properties of a block and its default state.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2689<O, S> {
    private final List<class_2769<?>> properties;
    private final S defaultState;

    class_2689(List<class_2769<?>> properties, S defaultState) {
        this.properties = List.copyOf(properties);
        this.defaultState = defaultState;
    }

    public S method_11664() {
        return defaultState;
    }

    public static class class_2690<O, S> {
        final List<class_2769<?>> properties = new ArrayList<>();

        class_2690() {
        }

        public class_2690<O, S> method_11667(class_2769<?>... props) {
            for (class_2769<?> p : props) {
                // A repeated property is skipped here; Minecraft throws.
                if (!properties.contains(p)) {
                    properties.add(p);
                }
            }
            return this;
        }
    }
}
