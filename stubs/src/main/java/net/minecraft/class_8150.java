// Stand-in for Minecraft's interaction entity (not the real class): only a target for the tracked-data accessor mixin.
package net.minecraft;

public class class_8150 {
}
