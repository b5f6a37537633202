// Stand-in for Polymer's block utilities (not the real class): remembers the block entity types registered with it.
package eu.pb4.polymer.core.api.block;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2591;

public final class PolymerBlockUtils {
    private static final Set<class_2591<?>> BLOCK_ENTITY_TYPES = ConcurrentHashMap.newKeySet();

    private PolymerBlockUtils() {
    }

    public static void registerBlockEntity(class_2591<?>... types) {
        // The types are only recorded here, while Polymer also keeps these block entity types from
        // being synced to clients.
        BLOCK_ENTITY_TYPES.addAll(Set.of(types));
    }
}
