/*
 * Static entry point that passes the copying of traits from a sword stack onto a Squiddy stack to
 * VersionAdapterFactory; the class cannot be instantiated.
 */
package com.beltevio.fabric;

import com.beltevio.fabric.compat.VersionAdapterFactory;

import net.minecraft.class_1799;

public final class SquiddySwordCraftHelper {

    private SquiddySwordCraftHelper() {
    }

    public static void copySwordTraitsOnto(class_1799 sword, class_1799 squiddy) {
        VersionAdapterFactory.copySwordTraitsOnto(sword, squiddy);
    }
}
