/*
 * Stores a fallback item and a model id fixed at construction and returns them unchanged for every
 * stack and packet context, so all stacks of this item reach Polymer with the same fallback and
 * model whatever their components.
 */
package com.beltevio.fabric;

import eu.pb4.polymer.core.api.item.PolymerItem;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Server-side item that Polymer sends to clients as a vanilla fallback item carrying a custom item model id.
 */
public class CorePolymerItem extends class_1792 implements PolymerItem {
    private final class_1792 fallback;
    private final class_2960 modelId;

    /**
     * Neither value can change after construction, and both are shared by every stack of this
     * item.
     */
    public CorePolymerItem(class_1792.class_1793 settings, class_1792 fallback, class_2960 modelId) {
        super(settings);
        this.fallback = fallback;
        this.modelId = modelId;
    }

    @Override
    public class_1792 getPolymerItem(class_1799 itemStack, @Nullable PacketContext context) {
        return this.fallback;
    }

    @Override
    public class_2960 getPolymerItemModel(class_1799 itemStack, @Nullable PacketContext context) {
        return this.modelId;
    }
}
