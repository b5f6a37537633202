// Stand-in for Minecraft's server player interaction manager (not the real class): mining state, block use and break.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_3225 {
    protected final class_3222 field_14008;
    // Named as the accessor mixin ServerPlayerInteractionManagerAccess reads them; progress -1 means not mining.
    public class_2338 miningPos = new class_2338(0, 0, 0);
    public int blockBreakingProgress = -1;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    /** Breaks the block as the player: the block hears of it, it becomes air, then Fabric's AFTER listeners run. */
    public boolean method_14266(class_2338 pos) {
        class_3218 world = (class_3218) field_14008.method_51469();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            return false;
        }
        class_2586 blockEntity = world.method_8321(pos);
        // Unlike Minecraft, this stub never asks Fabric's BEFORE listeners and drops nothing from
        // the broken block.
        class_2680 broken = state.method_26204().method_9576(world, pos, state, field_14008);
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, field_14008, pos, broken, blockEntity);
        return true;
    }

    /**
     * Uses the stack on the hit block as the player: Fabric's UseBlockCallback first, then the block's use with the
     * item and without it; if all pass, a block item places its block against the hit face.
     */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        if (result != class_1269.field_5811) {
            return result;
        }
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        if (!stack.method_7960()) {
            result = state.method_26204().method_55765(stack, state, world, pos, player, hand, hit);
            if (result != class_1269.field_5811) {
                return result;
            }
        }
        result = state.method_26204().method_55766(state, world, pos, player, hit);
        if (result != class_1269.field_5811) {
            return result;
        }
        class_2338 placed = pos.method_10093(hit.method_17780());
        if (stack.method_7909() instanceof class_1747 blockItem && world.method_8320(placed).method_26215()) {
            world.method_8652(placed, blockItem.method_7711().method_9605(new class_1750(player.method_5735())), 3);
            stack.method_7939(stack.method_7947() - 1);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }
}
