// Stand-in for Minecraft's custom-model-data component (not the real class): its four value lists.
package net.minecraft;

import java.util.List;

public record class_9280(List<Float> comp_3354, List<Boolean> comp_3355, List<String> comp_3356, List<Integer> comp_3357) {
    // The single-number shape of older versions, which the mod's 1.20.5-1.21.3 compat classes compile against.
    public class_9280(int value) {
        this(List.of((float) value), List.of(), List.of(), List.of(value));
    }

    public int comp_2382() {
        return comp_3357.isEmpty() ? (comp_3354.isEmpty() ? 0 : (int) (float) comp_3354.get(0)) : comp_3357.get(0);
    }
}
