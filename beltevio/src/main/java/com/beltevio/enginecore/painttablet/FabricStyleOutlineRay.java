/*
 * Returns the point maxRange along the normalized view direction from the eye origin, or null when
 * the direction is near zero length; origin (1,2,3), direction (0,0,2) and range 64 give (1,2,67).
 */
package com.beltevio.enginecore.painttablet;

/**
 * Outline end-point along the view ray.
 */
public final class FabricStyleOutlineRay {
    private FabricStyleOutlineRay() {
    }

    public static double[] rayEnd(double originX, double originEyeY, double originZ, double dirX, double dirY, double dirZ, double maxRange) {
        double len = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        if (len <= 1.0e-6) {
            return null;
        }
        double nx = dirX / len;
        double ny = dirY / len;
        double nz = dirZ / len;
        return new double[] {
            originX + nx * maxRange,
            originEyeY + ny * maxRange,
            originZ + nz * maxRange
        };
    }
}
