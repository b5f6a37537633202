// Stand-in for Polymer's block-with-holder interface (not the real class): only what this mod implements.
package eu.pb4.polymer.virtualentity.api;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public interface BlockWithElementHolder {
    /** Asked by the host for the holder that shows a block placed or loaded at the position. */
    @Nullable
    ElementHolder createElementHolder(class_3218 world, class_2338 pos, class_2680 initialBlockState);
}
