// Stand-in for Minecraft's damage source (not the real class): only a type the mod's overrides name.
package net.minecraft;

public class class_1282 {
}
