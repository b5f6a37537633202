// Stand-in for Minecraft's abstract furnace block (not the real class): facing and lit properties and a block entity.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_2363 extends class_2248 implements class_2343 {
    protected class_2363(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12481, class_2350.field_11043)
                .method_11657(class_2741.field_12548, false));
    }

    protected abstract MapCodec<? extends class_2363> method_53969();

    /** A placed furnace faces the player who placed it. */
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return method_9564().method_11657(class_2741.field_12481, ctx.method_8042().method_10153());
    }

    /** Opens the furnace screen for the player. */
    protected abstract void method_17025(class_1937 world, class_2338 pos, class_1657 player);

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12481, class_2741.field_12548);
    }
}
