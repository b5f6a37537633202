package com.beltevio.fabric.paint;

import com.beltevio.enginecore.painttablet.PremiumPaintMessageCooldown;
import com.beltevio.enginecore.painttablet.PremiumPaintPolicy;
import com.beltevio.fabric.FabricPolymerBlocks;
import com.beltevio.fabric.FabricSquiddyChat;
import com.beltevio.fabric.FabricSquiddyPromoMessages;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Premium colour gate for paint strokes: without premium only black (map colour 119) paints, and
 * a blocked player is told why, at most once per cooldown.
 */
public final class PaintPremiumGate {
    private PaintPremiumGate() {
    }

    // Strokes are checked every tick while drawing, so the message is throttled to stay readable.
    private static final PremiumPaintMessageCooldown MESSAGE_COOLDOWN = new PremiumPaintMessageCooldown(5000L);

    /** True when a flushed stroke of this colour must not be drawn for this player. */
    public static boolean shouldSkipFlushedStroke(class_3222 player, byte colorId) {
        return blockWithMessage(player, colorId);
    }

    /** True when the dye stack's colour must not paint for this player. */
    public static boolean blockColoredPaintWithMessageIfNeeded(class_3222 player, class_1799 stack) {
        return blockWithMessage(player, FabricPolymerBlocks.getColorFromDye(stack));
    }

    /**
     * Both public entry points end here, so the flushed-stroke path and the dye path share one
     * cooldown per player. A message sent on one path can hold back the message on the other.
     */
    private static boolean blockWithMessage(class_3222 player, byte colorId) {
        // Nothing here knows of a purchase, so every player is checked as not premium.
        if (PremiumPaintPolicy.strokeAllowed(false, colorId)) {
            return false;
        }
        // Throttled per player through the value from method_5667, so one player's cooldown does
        // not silence another's.
        if (MESSAGE_COOLDOWN.tryNotify(player.method_5667())) {
            FabricSquiddyChat.sendSystem(player, FabricSquiddyPromoMessages.premiumColoringRequiresPremium());
        }
        // True whether or not the message went out; the cooldown only limits chat, never the block
        // itself.
        return true;
    }
}
