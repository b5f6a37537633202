/*
 * Supplies a Fabric client-side entry point whose startup hook does nothing.
 */
package com.beltevio.fabric;

import net.fabricmc.api.ClientModInitializer;

public class CustomItemsClient implements ClientModInitializer {

    /**
     * Fabric calls this once when the client starts.
     */
    @Override
    public void onInitializeClient() {}

}
