/*
 * Hooks a smithing handler on the server to tag previewed results and report first crafts. After
 * each result update, it reads the player and output slot 0 through ForgingScreenHandlerAccessor,
 * then hands a non-empty stack to SquiddyVariantNbt for a server player. When output is taken, the
 * stack goes to FabricSquiddyCraftIntro.
 */
package com.beltevio.fabric.mixin;

import com.beltevio.fabric.FabricSquiddyCraftIntro;
import com.beltevio.fabric.SquiddyVariantNbt;
import com.beltevio.fabric.compat.WorldClientCompat;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_4861;
import net.minecraft.class_4862;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4862.class)
public class SmithingScreenHandlerMixin {

    @org.spongepowered.asm.mixin.injection.Inject(method = "updateResult", at = @org.spongepowered.asm.mixin.injection.At("RETURN"))
    private void squidserversitems$variantOnSmithingPreview(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is unrelated to class_4861 at
        // compile time; at runtime this is the target handler.
        class_4861 self = (class_4861) (Object) this;
        ForgingScreenHandlerAccessor acc = (ForgingScreenHandlerAccessor) self;
        class_1657 player = acc.squidserversitems$forgePlayer();
        // Client-side handlers return here, before the class_3222 test, so previews are only
        // tagged on the server.
        if (WorldClientCompat.isClient(player)) {
            return;
        }
        if (!(player instanceof class_3222 sp)) {
            return;
        }
        class_1799 out = acc.squidserversitems$forgeOutput().method_5438(0);
        if (out.method_7960()) {
            return;
        }
        SquiddyVariantNbt.tagCraftPreviewIfSquiddy(out, sp);
    }

    /**
     * require = 0 lets the mixin apply even if this target method is absent, and the HEAD
     * injection runs before the handler's own take-output logic.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "onTakeOutput", at = @org.spongepowered.asm.mixin.injection.At("HEAD"), require = 0)
    private void squidserversitems$firstCraftIntroSmithing(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (!(player instanceof class_3222 sp)) {
            return;
        }
        FabricSquiddyCraftIntro.tryNotifyFirstCraft(sp, stack);
    }
}
