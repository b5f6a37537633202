/*
 * Creates crack-stage items 0 to 9 once and keeps them in a stage-indexed array for crackItem.
 * Clients receive each item as paper tagged with custom model data 190900 plus its stage.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.CustomModelDataCompat26;

import eu.pb4.polymer.core.api.item.PolymerItem;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.networking.v1.context.PacketContext;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Registers ten crack-stage display items that are sent to clients as Paper with a
 * per-stage custom_model_data value.
 */
public final class FabricCrackOverlayItems26 {
    private FabricCrackOverlayItems26() {}

    /**
     * The index equals the crack stage, and each slot stays null until registerAll runs.
     */
    private static final Item[] CRACK_ITEMS = new Item[10];
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    public static void registerAll() {
        // The flag makes registration happen once, even if registerAll is called again or from
        // several threads.
        if (!REGISTERED.compareAndSet(false, true)) return;

        for (int st = 0; st <= 9; st++) {
            Identifier id = FabricIdentifiers.id("squidserversitems", "crack_display_" + st);
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
            Item item = new CrackPolymerItem(new Item.Properties().setId(itemKey).stacksTo(1), st);
            Registry.register(BuiltInRegistries.ITEM, id, item);
            CRACK_ITEMS[st] = item;
            try {
                // If overlay registration fails, the item stays registered and stored in the
                // array.
                PolymerItem.registerOverlay(item, (PolymerItem) item);
            } catch (Throwable ignored) {}
        }
    }

    @Nullable
    public static Item crackItem(int stage0to9) {
        // Out-of-range stages are clamped, so -3 gives stage 0 and 12 gives stage 9. The result is
        // null if registerAll has not run.
        int st = Math.max(0, Math.min(9, stage0to9));
        return CRACK_ITEMS[st];
    }

    private static final class CrackPolymerItem extends Item implements PolymerItem {
        private final int stage;

        CrackPolymerItem(Item.Properties props, int stage0to9) {
            super(props);
            this.stage = Math.max(0, Math.min(9, stage0to9));
        }

        @Override
        public Item getPolymerItem(ItemStack itemStack, @Nullable PacketContext context) {
            return Items.PAPER;
        }

        @Override
        public ItemStack getPolymerItemStack(ItemStack itemStack, TooltipFlag tooltipFlag, @Nullable PacketContext context, HolderLookup.Provider lookup) {
            ItemStack out = new ItemStack(Items.PAPER);
            // Stage 7, for example, sends paper with custom model data 190907.
            CustomModelDataCompat26.set(out, 190_900 + stage);
            return out;
        }

        @Override
        public void modifyBasePolymerItemStack(ItemStack baseStack, ItemStack originalStack, @Nullable PacketContext context, HolderLookup.Provider lookup) {
            // A null base stack is left untouched.
            if (baseStack == null) return;
            CustomModelDataCompat26.set(baseStack, 190_900 + stage);
        }
    }
}
