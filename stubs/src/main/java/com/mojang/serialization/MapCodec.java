// Stand-in for DataFixerUpper's map codec (not the real class): only the unit codec this mod builds; it holds its value.
package com.mojang.serialization;

public final class MapCodec<A> {
    private final A value;

    private MapCodec(A value) {
        this.value = value;
    }

    /**
     * This codec only holds the value, while DataFixerUpper's unit map codec also decodes to it.
     */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(value);
    }
}
