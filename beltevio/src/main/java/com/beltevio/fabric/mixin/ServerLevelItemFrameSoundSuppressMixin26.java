/*
 * Suppresses sounds in a Level by injecting at the head of four playSound overloads and cancelling
 * the call before the sound plays. Each handler reduces its arguments to a block position and a
 * sound id, then applies two rules in order. First, a block place sound is cancelled on a
 * paintable plank, unless an item frame played it, or on or beside a virtual furnace or crafting
 * table block. Second, an item frame sound is cancelled when a paintable plank is at or next to
 * its position. The helpers share no state and mostly treat lookup errors as no match.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.FabricPolymerBlocks;
import com.beltevio.fabric.virtual26.SquiddyCraftingTableVirtualBlock26;
import com.beltevio.fabric.virtual26.SquiddyFurnaceVirtualBlock26;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Level.class)
public abstract class ServerLevelItemFrameSoundSuppressMixin26 {

	/**
	 * Matches by registry id: minecraft:block.stone.place is true, while
	 * minecraft:block.stone.break and minecraft:entity.item_frame.place are false; any failure
	 * during lookup counts as not a place sound.
	 */
	private static boolean isBlockPlaceSound(SoundEvent sound) {
		if (sound == null) return false;
		try {
			String id = String.valueOf(BuiltInRegistries.SOUND_EVENT.getKey(sound));
			return id != null && id.startsWith("minecraft:block.") && id.endsWith(".place");
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static boolean isBlockPlaceSound(Holder<SoundEvent> sound) {
		if (sound == null) return false;
		try {
			return isBlockPlaceSound(sound.value());
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * A null level or position, or an error while reading the block state, yields false rather
	 * than breaking the sound call.
	 */
	private static boolean isPaintablePlankAt(Level level, BlockPos pos) {
		try {
			return level != null && pos != null && FabricPolymerBlocks.isPaintablePlankBlock(level.getBlockState(pos).getBlock());
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Returns an empty string on failure, which isItemFrameSoundId rejects as blank.
	 */
	private static String soundId(SoundEvent sound) {
		try {
			return String.valueOf(BuiltInRegistries.SOUND_EVENT.getKey(sound));
		} catch (Throwable ignored) {
			return "";
		}
	}

	private static String soundId(Holder<SoundEvent> sound) {
		try {
			return sound == null ? "" : soundId(sound.value());
		} catch (Throwable ignored) {
			return "";
		}
	}

	/**
	 * Cancels block place sounds at a paintable plank (unless played by an item frame) or on/next to one of our
	 * virtual blocks, and item frame sounds at or next to a paintable plank.
	 */
	@Inject(
		method = "playSound(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V",
		at = @At("HEAD"),
		cancellable = true,
		require = 0
	)
	private void squidserversitems$suppressSoundsPos(Entity sourceEntity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, CallbackInfo ci) {
		// Without a position neither rule can be located, so the sound plays normally.
		if (sound == null || pos == null) return;

		if (isBlockPlaceSound(sound)) {
			Level level = (Level) (Object) this;
			// An item frame source is exempt here, so its place sound on a plank still reaches the
			// virtual block check below.
			if (isPaintablePlankAt(level, pos) && !(sourceEntity instanceof ItemFrame)) {
				ci.cancel();
				return;
			}
			if (isOnOrAdjacentToVirtualOurs(level, pos)) {
				ci.cancel();
				return;
			}
		}

		// Reached by non-place sounds and by place sounds that met neither condition; the latter
		// always fail this id test, because it rejects every minecraft:block. id.
		String id = soundId(sound);
		if (!isItemFrameSoundId(id)) return;

		Level level = (Level) (Object) this;
		if (!isNearPaintablePlank(level, pos)) return;

		ci.cancel();
	}

	/**
	 * require = 0 on each injector lets the mixin apply even when an overload with this descriptor
	 * is absent, so every handler is optional.
	 */
	@Inject(
		method = "playSound(Lnet/minecraft/world/entity/Entity;DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V",
		at = @At("HEAD"),
		cancellable = true,
		require = 0
	)
	private void squidserversitems$suppressSoundsDoubles(Entity sourceEntity, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, CallbackInfo ci) {
		if (sound == null) return;
		// containing floors each coordinate, so (10.5, 64.0, -0.2) becomes block (10, 64, -1).
		BlockPos pos = BlockPos.containing(x, y, z);

		if (isBlockPlaceSound(sound)) {
			Level level = (Level) (Object) this;
			if (isPaintablePlankAt(level, pos) && !(sourceEntity instanceof ItemFrame)) {
				ci.cancel();
				return;
			}
			if (isOnOrAdjacentToVirtualOurs(level, pos)) {
				ci.cancel();
				return;
			}
		}

		String id = soundId(sound);
		if (!isItemFrameSoundId(id)) return;

		Level level = (Level) (Object) this;
		if (!isNearPaintablePlank(level, pos)) return;

		ci.cancel();
	}

	@Inject(
		method = "playSound(Lnet/minecraft/world/entity/Entity;DDDLnet/minecraft/core/Holder;Lnet/minecraft/sounds/SoundSource;FF)V",
		at = @At("HEAD"),
		cancellable = true,
		require = 0
	)
	private void squidserversitems$suppressSoundsDoublesHolder(Entity sourceEntity, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, CallbackInfo ci) {
		if (sound == null) return;

		if (isBlockPlaceSound(sound)) {
			Level level = (Level) (Object) this;
			BlockPos pos = BlockPos.containing(x, y, z);
			if (isPaintablePlankAt(level, pos) && !(sourceEntity instanceof ItemFrame)) {
				ci.cancel();
				return;
			}
			if (isOnOrAdjacentToVirtualOurs(level, pos)) {
				ci.cancel();
				return;
			}
		}

		String id = soundId(sound);
		if (!isItemFrameSoundId(id)) return;

		Level level = (Level) (Object) this;
		BlockPos origin = BlockPos.containing(x, y, z);
		if (!isNearPaintablePlank(level, origin)) return;

		ci.cancel();
	}

	@Inject(
		method = "playSound(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V",
		at = @At("HEAD"),
		cancellable = true,
		require = 0
	)
	private void squidserversitems$suppressSoundsFromEntity(Entity sourceEntity, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch, CallbackInfo ci) {
		// The position comes from the second entity rather than sourceEntity, so a null target
		// leaves nothing to check.
		if (sound == null || entity == null) return;

		if (isBlockPlaceSound(sound)) {
			Level level = (Level) (Object) this;
			BlockPos pos = entity.blockPosition();
			if (isPaintablePlankAt(level, pos) && !(sourceEntity instanceof ItemFrame)) {
				ci.cancel();
				return;
			}
			if (isOnOrAdjacentToVirtualOurs(level, pos)) {
				ci.cancel();
				return;
			}
		}

		String id = soundId(sound);
		if (!isItemFrameSoundId(id)) return;

		Level level = (Level) (Object) this;
		BlockPos origin = entity.blockPosition();
		if (!isNearPaintablePlank(level, origin)) return;

		ci.cancel();
	}

	/**
	 * A blank id, which soundId returns on lookup failure, never matches; any other id must equal
	 * one of four exact strings.
	 */
	private static boolean isItemFrameSoundId(String id) {
		if (id == null || id.isBlank()) return false;
		// Never treat block sounds (e.g. minecraft:block.*.place) as item frame sounds.
		if (id.startsWith("minecraft:block.")) return false;
		// Only item frame place, add/remove item and break sounds.
		return id.equals("minecraft:entity.item_frame.place")
			|| id.equals("minecraft:entity.item_frame.add_item")
			|| id.equals("minecraft:entity.item_frame.remove_item")
			|| id.equals("minecraft:entity.item_frame.break");
	}

	/**
	 * Checks seven positions, the origin first, and stops at the first plank; unlike the other
	 * helpers it catches no lookup errors, relying on callers for a non-null level and origin.
	 */
	private static boolean isNearPaintablePlank(Level level, BlockPos origin) {
		// the block itself, then its six neighbours
		if (FabricPolymerBlocks.isPaintablePlankBlock(level.getBlockState(origin).getBlock())) return true;
		for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
			BlockPos p = origin.relative(d);
			if (FabricPolymerBlocks.isPaintablePlankBlock(level.getBlockState(p).getBlock())) return true;
		}
		return false;
	}

	/**
	 * Identifies the two virtual block classes with instanceof, so subclasses of either also
	 * match; errors count as no match.
	 */
	private static boolean isVirtualOurs(Level level, BlockPos pos) {
		if (level == null || pos == null) return false;
		try {
			Block b = level.getBlockState(pos).getBlock();
			return b instanceof SquiddyFurnaceVirtualBlock26 || b instanceof SquiddyCraftingTableVirtualBlock26;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Runs the same seven-position scan as isNearPaintablePlank, but through the guarded
	 * isVirtualOurs. For example, a place sound at (5, 70, 5) is cancelled when a virtual crafting
	 * table sits at (5, 71, 5).
	 */
	private static boolean isOnOrAdjacentToVirtualOurs(Level level, BlockPos pos) {
		if (level == null || pos == null) return false;
		if (isVirtualOurs(level, pos)) return true;
		for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
			if (isVirtualOurs(level, pos.relative(d))) return true;
		}
		return false;
	}
}
