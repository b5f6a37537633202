package com.beltevio.engineapi;

/**
 * The engine's view of a player; the host adapts its own player to it.
 */
public interface MyPlayer {

    String getName();

    /** Puts the item into the player's inventory, or drops it at the player when it is full. */
    void giveItem(CustomItem item);

    /**
     * The crafting-table block's onBlockInteract calls this to open the vanilla screen.
     */
    void openCraftingTable();

    void openFurnace();
}
