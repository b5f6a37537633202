package com.beltevio.engineapi.math;

/**
 * The six block faces. Switches over it have no default, so a new constant must be added to all of them.
 */
public enum Face {
    NORTH,
    SOUTH,
    WEST,
    EAST,
    /**
     * UP and DOWN are the faces whose canvas y comes from the z axis.
     */
    UP,
    DOWN
}
