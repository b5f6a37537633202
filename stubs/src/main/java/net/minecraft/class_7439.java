// Stand-in for Minecraft's game (system) message packet (not the real class): the text and whether it shows above the hotbar.
package net.minecraft;

public record class_7439(class_2561 content, boolean overlay) implements class_2596<Object> {
}
