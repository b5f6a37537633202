/*
 * A server-side block that shows clients a fixed vanilla block and hands player use actions to an
 * engine-side CustomBlock. Polymer asks getPolymerBlock and getPolymerBlockState what to send in
 * place of this block, and both answers come from vanillaDisguise. Both Minecraft use paths, with
 * an empty hand or with an item, go through interact.
 */
package com.beltevio.fabric;

import com.beltevio.engineapi.CustomBlock;

import eu.pb4.polymer.core.api.block.PolymerBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import xyz.nucleoid.packettweaker.PacketContext;

public class GenericPolymerBlock extends class_2248 implements PolymerBlock {
	private final class_2248 vanillaDisguise;
	private final CustomBlock coreBlock;

	public GenericPolymerBlock(class_4970.class_2251 settings, class_2248 vanillaDisguise, CustomBlock coreBlock) {
		super(settings);
		this.vanillaDisguise = vanillaDisguise;
		this.coreBlock = coreBlock;
	}

	public class_2248 getPolymerBlock(class_2680 state) {
		return vanillaDisguise;
	}

	@Override
	public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
		// Ignores the real state and the packet context, so every state of this block reaches
		// clients as the disguise's default state.
		return vanillaDisguise.method_9564();
	}

	/** Shared handler for both use paths; only server-side main-hand uses by a player reach the core block. */
	private class_1269 interact(
			class_1937 world, class_1657 player, class_1268 hand) {
		// The world check runs before the hand check, and neither check calls the core block when
		// it rejects.
		if (world.method_8608()) {
			return class_1269.field_5811;
		}
		if (hand != class_1268.field_5808) {
			return class_1269.field_5811;
		}
		// Only class_3222 players are wrapped in FabricPlayer and forwarded; any other player type
		// falls through to field_5811.
		if (player instanceof class_3222 sp) {
			coreBlock.onBlockInteract(new FabricPlayer(sp));
			return class_1269.field_5812;
		}
		return class_1269.field_5811;
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
			class_3965 hit) {
		// The empty-hand path has no hand argument, so it passes field_5808 to get past the hand
		// check in interact.
		return interact(world, player, class_1268.field_5808);
	}

	@Override
	protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
			class_1657 player, class_1268 hand, class_3965 hit) {
		// The item path passes the real hand, so a use with the other hand is rejected in
		// interact.
		return interact(world, player, hand);
	}
}
