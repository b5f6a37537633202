// Stand-in for Minecraft's creative tab (not the real class): only named through its registry key here.
package net.minecraft;

public class class_1761 {
}
