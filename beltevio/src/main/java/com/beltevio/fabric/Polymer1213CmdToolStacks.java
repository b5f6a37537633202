/*
 * Changes out in place. The cmd value goes through CustomModelDataCompat.with, and a non-null
 * vanillaItemId is stored under field_54199.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.CustomModelDataCompat;

/**
 * 写入 CustomModelData，并将 {@code minecraft:item_model} 设为给定的原版物品 id。
 * <ul>
 *   <li>CustomModelData 由 {@link CustomModelDataCompat#with} 按版本写入；若返回的是另一个 stack，则把其中的值复制回 {@code out}。</li>
 * </ul>
 */
final class Polymer1213CmdToolStacks {

	private Polymer1213CmdToolStacks() {
	}

	static void applyCmdAndFixItemModel(net.minecraft.class_1799 out, int cmd, net.minecraft.class_2960 vanillaItemId) {
		net.minecraft.class_1799 patched = CustomModelDataCompat.with(out, cmd);
		// If with returned out itself, nothing needs copying. A distinct stack has its field_49637
		// component read and set onto out, and a null result skips this step.
		if (patched != null && patched != out) {
			net.minecraft.class_9280 customModelData = patched.method_57824(net.minecraft.class_9334.field_49637);
			out.method_57379(net.minecraft.class_9334.field_49637, customModelData);
		}
		if (vanillaItemId != null) {
			out.method_57379(net.minecraft.class_9334.field_54199, vanillaItemId);
		}
	}
}
