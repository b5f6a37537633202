package com.beltevio.engineapi.textures;

/**
 * Shape of a textured block's model.
 */
public enum TexturedBlockModelType {
    /**
     * This is the only shape, and every getPolymerModelType returns it.
     */
    FULL_BLOCK
}
