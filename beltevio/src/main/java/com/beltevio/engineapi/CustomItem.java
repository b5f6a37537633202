package com.beltevio.engineapi;

/**
 * An item the engine defines; the host registers one item for each and gives it to players.
 */
public interface CustomItem {

    /** Namespaced id, e.g. {@code squidserversitems:squiddy_iron_sword}. */
    String getId();

    /** The vanilla item the host falls back to, or null when there is none. */
    String getVanillaReferenceId();

    /** Creative tab id; null or blank lets the host pick its default tab. */
    String getCreativeTabId();

    /** Called after the item was given to the player. */
    void onInteract(MyPlayer player);
}
