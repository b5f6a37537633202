// Stand-in for Minecraft's packet byte buffer (not the real class): nothing is written here, so it is only a mixin target.
package net.minecraft;

public class class_2540 {
}
