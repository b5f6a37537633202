/*
 * Empty mixin on class_2653 that adds no fields, methods or injectors.
 */
package com.beltevio.fabric.mixin;

import net.minecraft.class_2653;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2653.class)
public abstract class ScreenHandlerSlotUpdateS2CPacketMixin {
}
