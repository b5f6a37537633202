/*
 * Calls FabricSquiddyMiningController with the handler's player and the packet at the tail of
 * onPlayerAction, after vanilla has handled the action.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.FabricSquiddyMiningController;

import net.minecraft.class_2846;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class ServerPlayNetworkHandlerPlayerActionMixin {

	/**
	 * Forwards every handled player action packet to the Squiddy mining controller.
	 */
	@Inject(
		method = "onPlayerAction",
		at = @At("TAIL")
	)
	private void beltevio$squiddyMiningOnPlayerAction(class_2846 packet, CallbackInfo ci) {
		class_3244 self = (class_3244) (Object) this;
		// The player field is read through ServerPlayNetworkHandlerAccess, an accessor mixin on
		// this same class_3244.
		class_3222 player = ((ServerPlayNetworkHandlerAccess) self).getPlayer();
		FabricSquiddyMiningController.onPlayerActionPacket(player, packet);
	}
}
