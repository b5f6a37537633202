// Stand-in for Minecraft's entity (not the real class): world, uuid, position and rotation, flags and command tags.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    /** Ticks lived; the stand-in does not tick entities, so it stays as set. */
    public int field_6012;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean removed;
    private boolean silent;
    private boolean invisible;
    private boolean invulnerable;
    private final Set<String> commandTags = new HashSet<>();

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    // --- position and rotation ---

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** The horizontal direction of the yaw (0 is south, 90 west). */
    public class_2350 method_5735() {
        int quarter = Math.floorMod(Math.round(yaw / 90.0f), 4);
        return switch (quarter) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    /** Height of the eyes above the feet. */
    protected double eyeHeight() {
        return 0.0;
    }

    public class_243 method_33571() {
        return new class_243(x, y + eyeHeight(), z);
    }

    /** The eye position; no movement between ticks is modelled, so the tick delta does not matter. */
    public class_243 method_5836(float tickDelta) {
        return method_33571();
    }

    /** The unit look vector from pitch and yaw. */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        double cp = Math.cos(p);
        return new class_243(Math.sin(w) * cp, -Math.sin(p), Math.cos(w) * cp);
    }

    // --- flags and tags ---

    public void method_31472() {
        this.removed = true;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        // No cap here; Minecraft refuses a new tag once an entity already holds 1024.
        return commandTags.add(tag);
    }

    // --- hooks subclasses override ---

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return !invulnerable;
    }

    /** A flag the mod's frame overrides; nothing in the stand-in reads it. */
    public boolean method_49108() {
        return true;
    }

    /** Entity sounds are not modelled; the hook is here for subclasses that silence it. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " at " + method_24515() + "]";
    }
}
