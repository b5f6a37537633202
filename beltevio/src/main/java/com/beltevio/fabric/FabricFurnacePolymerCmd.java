package com.beltevio.fabric;

import com.beltevio.enginecore.SquiddyFurnace;

import net.minecraft.class_1802;
import net.minecraft.class_2960;

/**
 * Custom model data for the squiddy furnace item models per variant
 * (squid/royal/paper/ice), off and lit ({@code item/squiddy_furnace_<v>[_on]}), requested on the
 * vanilla furnace item. Falls back to {@link FabricSquiddyModelData} when no value was registered.
 */
final class FabricFurnacePolymerCmd {

    private FabricFurnacePolymerCmd() {
    }

    /** vi = SquiddyFurnace.VARIANT_KEYS index (squid/royal/paper/ice); li 0=off, 1=lit. UNSET until registered. */
    private static final int[][] CMD = new int[4][2];
    private static final int UNSET = -1;

    static {
        for (int i = 0; i < 4; i++) {
            CMD[i][0] = UNSET;
            CMD[i][1] = UNSET;
        }
    }

    private static final java.util.concurrent.atomic.AtomicBoolean REGISTERED = new java.util.concurrent.atomic.AtomicBoolean(
            false);

    static void registerPolymerModels() {
        // Runs at most once; later calls return without requesting models again.
        if (!REGISTERED.compareAndSet(false, true))
            return;
        for (int vi = 0; vi < SquiddyFurnace.VARIANT_KEYS.size(); vi++) {
            String vk = SquiddyFurnace.VARIANT_KEYS.get(vi);
            CMD[vi][0] = PolymerModelRequests.requestCustomModelData(class_1802.field_8732, itemModelId(vk, false));
            CMD[vi][1] = PolymerModelRequests.requestCustomModelData(class_1802.field_8732, itemModelId(vk, true));
        }
    }

    static class_2960 itemModelId(String variantKey, boolean lit) {
        // Null becomes "squid". Example: " Royal ", lit -> item/squiddy_furnace_royal_on.
        String v = variantKey == null ? "squid" : variantKey.trim().toLowerCase(java.util.Locale.ROOT);
        String path = "item/squiddy_furnace_" + v + (lit ? "_on" : "");
        return FabricIdentifiers.id(FabricIdentifiers.ENGINE_REGISTRY_NAMESPACE, path);
    }

    static int cmdOrFallback(String variantKey, boolean lit) {
        int vi = variantIndex(variantKey);
        int li = lit ? 1 : 0;
        int v = CMD[vi][li];
        // Values below 0, meaning UNSET, fall back to the static model data.
        return v >= 0 ? v : FabricSquiddyModelData.furnace(variantKey, lit);
    }

    private static int variantIndex(String variantKey) {
        if (variantKey == null)
            return 0;
        // Unknown or blank keys map to index 0, the squid slot.
        return switch (variantKey.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "royal" -> 1;
            case "paper" -> 2;
            case "ice" -> 3;
            default -> 0; // squid
        };
    }
}
