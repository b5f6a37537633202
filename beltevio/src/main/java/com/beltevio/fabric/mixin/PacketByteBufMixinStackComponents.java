package com.beltevio.fabric.mixin;

import com.beltevio.fabric.SquiddyPolymerSyncContext;

import net.minecraft.class_1799;
import net.minecraft.class_2540;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Binds {@link SquiddyPolymerSyncContext} around item-stack wire encoding.
 */
@Mixin(value = class_2540.class, priority = 501)
public class PacketByteBufMixinStackComponents {

	/**
	 * Priority 501 orders this mixin relative to others on the buffer. The variable is returned
	 * unchanged; this is only a hook to open the sync context before encoding.
	 */
	@ModifyVariable(
		method = {
			"writeItemStack(Lnet/minecraft/item/ItemStack;Z)Lnet/minecraft/network/PacketByteBuf;",
			"writeItemStack(Lnet/minecraft/item/ItemStack;)Lnet/minecraft/network/PacketByteBuf;"
		},
		at = @At("HEAD"),
		argsOnly = true,
		ordinal = 0
	)
	private class_1799 squiddy$trackSlotBeforePolymer(class_1799 stack) {
		SquiddyPolymerSyncContext.beforeWriteItemStack();
		return stack;
	}

	/**
	 * Closes the sync context after encoding so before and after calls stay paired. Targets only
	 * the flagged overload, whose arguments this handler takes; the one-argument overload has its
	 * own handler below.
	 */
	@Inject(
		method = {
			"writeItemStack(Lnet/minecraft/item/ItemStack;Z)Lnet/minecraft/network/PacketByteBuf;"
		},
		at = @At("TAIL")
	)
	private void squiddy$afterWriteItemStack(class_1799 stack, boolean unusedRegistriesFlag,
		CallbackInfoReturnable<class_2540> cir) {
		SquiddyPolymerSyncContext.afterWriteItemStack();
	}

	/**
	 * Separate TAIL handler for the one-argument overload, whose signature lacks the boolean flag.
	 */
	@Inject(
		method = "writeItemStack(Lnet/minecraft/item/ItemStack;)Lnet/minecraft/network/PacketByteBuf;",
		at = @At("TAIL")
	)
	private void squiddy$afterWriteItemStackNoFlag(class_1799 stack, CallbackInfoReturnable<class_2540> cir) {
		SquiddyPolymerSyncContext.afterWriteItemStack();
	}
}
