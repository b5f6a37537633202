/*
 * Gives callers plain int map ids by wrapping or unwrapping them in class_9209 around direct calls
 * on class_1799, class_3218 and class_22. It also copies a fixed set of values from one stack onto
 * another. Unlike the reflection helpers, nothing here catches exceptions. Null arguments, or a
 * state that is not a class_22, therefore fail at the call.
 */
package com.beltevio.fabric.compat;

import com.beltevio.fabric.FabricMapIds;

import java.util.Collection;

import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_20;
import net.minecraft.class_22;
import net.minecraft.class_2683;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9209;
import net.minecraft.class_9304;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

/**
 * Centralized access to version-specific Minecraft APIs for item components and map data.
 */
public final class VersionAdapterFactory {
    private VersionAdapterFactory() {}



    public static int allocateMapId(class_3218 world) {
        return FabricMapIds.allocate(world);
    }

    public static void copySwordTraitsOnto(class_1799 sword, class_1799 squiddy) {
        // The value from method_7919 on the source is set through method_7974 on the target before
        // enchantments and components are copied.
        squiddy.method_7974(sword.method_7919());
        // Enchantments
        class_9304 ench = class_1890.method_57532(sword);
        // The enchantment set is applied only when method_57543 reports false for it.
        if (!ench.method_57543()) class_1890.method_57530(squiddy, ench);
        // Selected data components from class_9334
        copyComponentIfPresent(sword, squiddy, class_9334.field_49628);
        copyComponentIfPresent(sword, squiddy, class_9334.field_49631);
        copyComponentIfPresent(sword, squiddy, class_9334.field_49639);
        copyComponentIfPresent(sword, squiddy, class_9334.field_49630);
        copyComponentIfPresent(sword, squiddy, class_9334.field_49632);
    }

    private static <T> void copyComponentIfPresent(class_1799 from, class_1799 to, class_9331<T> type) {
        // Components absent on the source are skipped, so the target keeps whatever value it
        // already holds for that type.
        if (from.method_57826(type)) {
            to.method_57379(type, from.method_58694(type));
        }
    }

    public static int getMapIdFromItem(class_1799 stack) {
        class_9209 mid = stack.method_58694(class_9334.field_49646);
        // -1 marks a stack with no class_9209 under field_49646; otherwise its comp_2315 value is
        // returned.
        return mid != null ? mid.comp_2315() : -1;
    }

    public static void setMapIdOnItem(class_1799 stack, int mapId) {
        stack.method_57379(class_9334.field_49646, new class_9209(mapId));
    }

    public static class_22 getMapStateSafe(class_3218 world, int mapId) {
        return world.method_17891(new class_9209(mapId));
    }

    public static void putMapStateSafe(class_3218 world, int mapId, Object state) {
        // The cast throws ClassCastException when state is not a class_22.
        world.method_17890(new class_9209(mapId), (class_22) state);
    }

    /**
     * Send a map update packet to a player.
     */
    public static void sendMapUpdatePacket(class_3222 player, int mapId, byte scale, boolean locked, Collection<?> decorations,
                                            int startX, int startY, int width, int height, byte[] colors) {
        class_22.class_5637 updateData = new class_22.class_5637(startX, startY, width, height, colors);
        // The cast is unchecked, so a collection holding other element types is not rejected here.
        @SuppressWarnings("unchecked")
        Collection<class_20> dec = (Collection<class_20>) decorations;
        class_2683 packet = new class_2683(
            new class_9209(mapId), scale, locked, dec, updateData
        );
        // The built packet is handed to method_14364 on the player's field_13987.
        player.field_13987.method_14364(packet);
    }
}
