/*
 * Sends a one-time chat hint the first time a player crafts an item whose id EquippedVariantItems
 * recognises, with the text chosen by whether that item is a block variant.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.variant.EquippedVariantItems;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * First-ever craft of a squidserversitems face/look-changer item (placeable or block) gets a one-time system hint
 * (persisted across restarts).
 */
public final class FabricSquiddyCraftIntro {

    private FabricSquiddyCraftIntro() {
    }

    public static void tryNotifyFirstCraft(class_3222 player, class_1799 stack) {
        if (player == null || stack == null || stack.method_7960()) {
            return;
        }

        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (!EquippedVariantItems.isEquippedVariantEngineId(itemId.toString())) {
            return;
        }

        // Marking happens only after the id check, so unrelated crafts never use up the player's
        // one hint; a false return means the hint was already recorded.
        if (!FabricSquiddyIntroSeenStore.tryMarkFirstTime(player.method_5667())) {
            return;
        }

        boolean block = EquippedVariantItems.isEquippedVariantBlockEngineId(itemId.toString());
        class_2561 msg = FabricSquiddyPromoMessages.firstCraftChangeLook(block);
        FabricSquiddyChat.sendSystem(player, msg);
    }
}
