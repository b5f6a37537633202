/*
 * Cancels or redirects server sound broadcasts at the head of two injected world sound methods,
 * deciding on the sound's resolved id string. For block place sounds it reports emission to
 * FabricBlockSoundHelper. It sends the packet only to a class_3222 source near a paintable plank.
 * Otherwise it cancels the broadcast when a paintable plank or either Squiddy virtual block sits
 * at the position and the helper is not allowing place sounds. Item-frame add, remove and break
 * sounds from a class_1533 are cancelled when a paintable plank is at or beside the position.
 */
package com.beltevio.fabric.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Mixin({ net.minecraft.class_3218.class })
public abstract class ServerWorldItemFrameSoundSuppressMixin {

    @Inject(method = {
            "playSound(Lnet/minecraft/entity/Entity;DDDLnet/minecraft/registry/entry/RegistryEntry;Lnet/minecraft/sound/SoundCategory;FFJ)V" }, at = @At("HEAD"), cancellable = true)
    private void squidserversitems$suppressItemFrameSounds(net.minecraft.class_1297 source, double x, double y,
            double z,
            net.minecraft.class_6880<net.minecraft.class_3414> sound,
            net.minecraft.class_3419 category, float volume, float pitch, long seed,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Bookkeeping only: it reports a place sound as emitted while the helper allows server
        // place sounds, never cancels, and swallows any exception so playback continues.
        if (category == net.minecraft.class_3419.field_15245 && sound != null) {
            try {
                String sid = resolveSoundId(sound);
                // Example: minecraft:block.stone.place passes both the prefix and suffix tests,
                // while the empty string returned by a failed lookup passes neither.
                if (!sid.isBlank() && sid.startsWith("minecraft:block.") && sid.endsWith(".place")) {
                    if (com.beltevio.fabric.FabricBlockSoundHelper.isAllowingServerPlaceSound()) {
                        com.beltevio.fabric.FabricBlockSoundHelper.noteServerPlaceSoundEmitted();
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // For block.*.place sounds near a paintable plank, send the sound packet
        // to the sourcing player only.
        if (category == net.minecraft.class_3419.field_15245 && sound != null && source instanceof net.minecraft.class_3222 sp) {
            // This redirect runs whatever the helper's allow flag says, so a player-sourced place
            // sound near a plank reaches only that player rather than everyone nearby.
            String sid = resolveSoundId(sound);
            if (!sid.isBlank() && sid.startsWith("minecraft:block.") && sid.endsWith(".place")) {
                net.minecraft.class_3218 w = (net.minecraft.class_3218) (Object) this;
                // Floors the double coordinates to a block position, so (10.5, 64.0, -3.2) becomes
                // (10, 64, -4).
                net.minecraft.class_2338 origin = net.minecraft.class_2338.method_49637(x, y, z);
                if (isNearPaintablePlank(w, origin)) {
                    try {
                        // Cancel the normal broadcast, then send the packet directly to the sourcing player.
                        ci.cancel();
                        // If building or sending the packet throws, the cancel above stays in
                        // effect and control falls through to the later checks.
                        sp.field_13987.method_14364(new net.minecraft.class_2767(sound, category, x, y, z, volume, pitch, seed));
                        return;
                    } catch (Throwable ignored) {
                        // fall through
                    }
                }
            }
        }

        // If a paintable-plank or a Squiddy virtual interaction block is at that pos, cancel the vanilla `block.*.place` broadcast.
        if (category == net.minecraft.class_3419.field_15245 && sound != null
                && !com.beltevio.fabric.FabricBlockSoundHelper.isAllowingServerPlaceSound()) {
            // Unlike the redirect, this looks only at the block exactly at the sound position, not
            // its neighbours, and applies only while the helper is not allowing place sounds.
            String sid = resolveSoundId(sound);
            if (!sid.isBlank() && sid.startsWith("minecraft:block.") && sid.endsWith(".place")) {
                net.minecraft.class_3218 w = (net.minecraft.class_3218) (Object) this;
                net.minecraft.class_2338 p = net.minecraft.class_2338.method_49637(x, y, z);
                net.minecraft.class_2248 b = w.method_8320(p).method_26204();
                boolean ours = com.beltevio.fabric.FabricPolymerBlocks.isPaintablePlankBlock(b)
                        || b instanceof com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock
                        || b instanceof com.beltevio.fabric.virtual.SquiddyFurnaceVirtualFabricBlock;
                if (ours) {
                    ci.cancel();
                    return;
                }
            }
        }

        // Item-frame suppression needs a class_1533 source, a resolvable id, one of the three
        // item_frame ids, and a paintable plank at or next to the position; every other case
        // returns and the sound plays normally.
        if (!(source instanceof net.minecraft.class_1533))
            return;
        if (sound == null)
            return;
        String id = resolveSoundId(sound);
        if (id.isBlank())
            return;
        // Never suppress Minecraft core block sounds coming from an ItemFrame.
        if (isNeverSuppressItemFrameForThisSoundId(id)) {
            return;
        }
        if (!id.equals("minecraft:entity.item_frame.add_item") &&
                !id.equals("minecraft:entity.item_frame.remove_item") &&
                !id.equals("minecraft:entity.item_frame.break")) {
            return;
        }

        net.minecraft.class_3218 world = (net.minecraft.class_3218) (Object) this;
        net.minecraft.class_2338 origin = net.minecraft.class_2338.method_49637(x, y, z);
        if (!isNearPaintablePlank(world, origin))
            return;

        ci.cancel();
    }

    // Mirrors playSound for the entity-attached variant, but the position is the entity's block
    // position and the class_1533 test applies to entity rather than source; there is no
    // player-only redirect and no emission reporting here.
    @Inject(method = {
            "playSoundFromEntity(Lnet/minecraft/entity/Entity;Lnet/minecraft/entity/Entity;Lnet/minecraft/registry/entry/RegistryEntry;Lnet/minecraft/sound/SoundCategory;FFJ)V" }, at = @At("HEAD"), cancellable = true)
    private void squidserversitems$suppressItemFrameSoundsFromEntity(net.minecraft.class_1297 source,
            net.minecraft.class_1297 entity,
            net.minecraft.class_6880<net.minecraft.class_3414> sound,
            net.minecraft.class_3419 category,
            float volume, float pitch, long seed,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Same place-sound suppression as playSound, checked at the entity's block position.
        if (category == net.minecraft.class_3419.field_15245 && sound != null && entity != null
                && !com.beltevio.fabric.FabricBlockSoundHelper.isAllowingServerPlaceSound()) {
            String sid = resolveSoundId(sound);
            if (!sid.isBlank() && sid.startsWith("minecraft:block.") && sid.endsWith(".place")) {
                net.minecraft.class_3218 w = (net.minecraft.class_3218) (Object) this;
                net.minecraft.class_2338 p = entity.method_24515();
                net.minecraft.class_2248 b = w.method_8320(p).method_26204();
                boolean ours = com.beltevio.fabric.FabricPolymerBlocks.isPaintablePlankBlock(b)
                        || b instanceof com.beltevio.fabric.virtual.SquiddyCraftingTableVirtualFabricBlock
                        || b instanceof com.beltevio.fabric.virtual.SquiddyFurnaceVirtualFabricBlock;
                if (ours) {
                    ci.cancel();
                    return;
                }
            }
        }

        if (!(entity instanceof net.minecraft.class_1533))
            return;
        if (sound == null || entity == null)
            return;
        String id = resolveSoundId(sound);
        if (id.isBlank())
            return;
        if (isNeverSuppressItemFrameForThisSoundId(id)) {
            return;
        }
        if (!id.equals("minecraft:entity.item_frame.add_item") &&
                !id.equals("minecraft:entity.item_frame.remove_item") &&
                !id.equals("minecraft:entity.item_frame.break")) {
            return;
        }

        net.minecraft.class_3218 world = (net.minecraft.class_3218) (Object) this;
        net.minecraft.class_2338 origin = entity.method_24515();
        if (!isNearPaintablePlank(world, origin))
            return;
        ci.cancel();
    }

    // Prefers the registry key carried by the holder; without one, it looks up the held value's id
    // in a registry. It returns an empty string if either path throws, so callers treat a blank id
    // as unknown.
    private static String resolveSoundId(net.minecraft.class_6880<net.minecraft.class_3414> sound) {
        try {
            return sound.method_40230()
                    .map(k -> k.method_29177().toString())
                    .orElseGet(() -> {
                        try {
                            return String.valueOf(net.minecraft.class_7923.field_41172.method_10221(sound.comp_349()));
                        } catch (Throwable ignored) {
                            return "";
                        }
                    });
        } catch (Throwable ignored) {
            return "";
        }
    }

    // Any id beginning minecraft:block. counts as a core block sound and is exempt from item-frame
    // suppression.
    private static boolean isNeverSuppressItemFrameForThisSoundId(String id) {
        return id.startsWith("minecraft:block.");
    }

    // True when the block at origin, or at origin offset by any class_2350 value, is a paintable
    // plank; diagonal neighbours are not checked.
    private static boolean isNearPaintablePlank(net.minecraft.class_3218 world, net.minecraft.class_2338 origin) {
        if (com.beltevio.fabric.FabricPolymerBlocks.isPaintablePlankBlock(world.method_8320(origin).method_26204())) {
            return true;
        }
        for (net.minecraft.class_2350 d : net.minecraft.class_2350.values()) {
            net.minecraft.class_2338 p = origin.method_10093(d);
            if (com.beltevio.fabric.FabricPolymerBlocks.isPaintablePlankBlock(world.method_8320(p).method_26204())) {
                return true;
            }
        }
        return false;
    }
}
