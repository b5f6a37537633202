/*
 * Offers only an init hook whose body is empty, so calling it changes nothing.
 */
package com.beltevio.fabric;

public final class FabricChunkRelightFix {

    private FabricChunkRelightFix() {
    }

    /** Currently a no-op. */
    public static void init() {
    }
}
