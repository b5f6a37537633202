package com.beltevio.engineapi;

/**
 * A block the engine defines; the host registers a block and a block item for each.
 */
public interface CustomBlock {

    /**
     * Id the host registers both the block and its block item under; the engine's blocks share
     * this one getId with their item.
     */
    String getId();

    /** The vanilla block the host disguises this one as, or null for the host's default. */
    String getVanillaReferenceBlockId();

    /** Creative tab id; null puts the block item in no tab. */
    String getCreativeTabId();

    /** Most blocks keep no state of their own, so none asks for a block entity unless it says so. */
    default boolean hasBlockEntity() {
        return false;
    }

    /** Using the block does nothing unless the block says otherwise. */
    default void onBlockInteract(MyPlayer player) {
    }
}
