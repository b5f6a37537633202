// Stand-in for Minecraft's registry (not the real class): an id <-> value map, with an optional default entry.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();
    // Runs once before the first lookup, so the vanilla entries are in place (the host's bootstrap).
    private Runnable bootstrap;

    class_2378(class_5321<? extends class_2378<T>> key, class_2960 defaultId, Runnable bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
    }

    private void boot() {
        Runnable r = bootstrap;
        if (r != null) {
            bootstrap = null;
            r.run();
        }
    }

    /** Registers {@code entry} under {@code id} and returns it. */
    public static <V, E extends V> E method_10230(class_2378<V> registry, class_2960 id, E entry) {
        // Unlike Minecraft, this stub never freezes the registry, so registering after the first
        // lookup still works.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration: " + id);
        }
        registry.byId.put(id, entry);
        registry.idOf.put(entry, id);
        return entry;
    }

    /** Id of {@code value}; the default id (or null) when it is not registered. */
    public class_2960 method_10221(T value) {
        boot();
        class_2960 id = idOf.get(value);
        return id != null ? id : defaultId;
    }

    /** Value under {@code id}; the default entry (or null) when there is none. */
    public T method_63535(class_2960 id) {
        boot();
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    public boolean method_10250(class_2960 id) {
        boot();
        return byId.containsKey(id);
    }
}
