// Stand-in for Minecraft's server play network handler (not the real class): records every packet sent to the player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public final class_3222 field_14140;
    /** Every packet sent to the player, in the order sent. */
    public final List<class_2596<?>> sentPackets = new ArrayList<>();

    public class_3244(MinecraftServer server, class_3222 player) {
        this.field_14140 = player;
        player.field_13987 = this;
    }

    public void method_14364(class_2596<?> packet) {
        sentPackets.add(packet);
    }
}
