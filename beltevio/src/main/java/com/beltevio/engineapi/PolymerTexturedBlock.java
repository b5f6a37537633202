package com.beltevio.engineapi;

import com.beltevio.engineapi.textures.TexturedBlockModelType;

/**
 * A block with its own model in the resource pack.
 */
public interface PolymerTexturedBlock {

    /** Block model id, or null when the block uses no model of its own. */
    String getPolymerModelPath();

    /** Full cubes are the only shape the pack has, so that is what a block gets unless it says so. */
    default TexturedBlockModelType getPolymerModelType() {
        // FULL_BLOCK is the enum's only constant, so no other shape can be returned yet.
        return TexturedBlockModelType.FULL_BLOCK;
    }
}
