/*
 * Empty mixin on class_2649 that adds no fields, methods or injectors.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_2649;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2649.class)
public class InventoryS2CPacketMixin {
}
