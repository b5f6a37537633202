/*
 * Sends a text message to one player by wrapping it in a class_7439 packet; a null player or
 * message sends nothing.
 */
package com.beltevio.fabric;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7439;

public final class FabricSquiddyChat {

    private FabricSquiddyChat() {
    }

    public static void sendSystem(class_3222 player, class_2561 message) {
        if (player == null || message == null) {
            return;
        }
        player.field_13987.method_14364(new class_7439(message, false));
    }
}
