package com.beltevio.fabric;

import com.beltevio.fabric.compat.VersionAdapterFactory;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3414;

/**
 * Invisible, fixed item frame holding a filled map with the given map ID; it cannot be damaged
 * or interacted with.
 */
public class VirtualMapItemFrameEntity extends class_1533 {

    public VirtualMapItemFrameEntity(class_1299<? extends class_1533> type, class_1937 world,
                                     class_2338 pos, class_2350 facing, int mapId) {
        // The raw cast lets a type bounded to subclasses be passed to the superclass constructor.
        super((class_1299) type, world, pos, facing);

        // Create a filled_map ItemStack with the given map ID
        class_1799 mapStack = new class_1799(class_1802.field_8204); // FILLED_MAP
        VersionAdapterFactory.setMapIdOnItem(mapStack, mapId);
        // Mark as locked so it doesn't change
        try {
            // This is resolved by name through reflection. Where the method is absent, the
            // exception is swallowed and the map is left without the locked flag.
            class_2487 nbt = (class_2487) class_1799.class
                .getMethod("getOrCreateNbt").invoke(mapStack);
            nbt.method_10556("map_locked", true);
        } catch (Exception ignored) {
        }

        this.method_5803(true); // silent
        // The map is placed after the frame is constructed. False is passed as the second
        // argument.
        this.method_6933(mapStack, false); // setHeldItem
        this.method_5648(true); // invisible frame, only the map shows
        this.method_5684(true); // setInvulnerable (cannot be damaged)
    }

    /**
     * Returning false refuses all damage, independently of the invulnerable flag set in the
     * constructor.
     */
    @Override
    public boolean method_64397(class_3218 world, class_1282 damageSource, float amount) {
        return false; // Invincible
    }

    @Override
    public boolean method_49108() {
        return false;
    }

    /**
     * Interaction returns a pass result, so clicking neither rotates nor removes the map.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811; // Ignore interactions
    }

    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Silent
    }

    public boolean canPlayerAttack() { return false; }
    public boolean canBeClicked() { return false; }
}
