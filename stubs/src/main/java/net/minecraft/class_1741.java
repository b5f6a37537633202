// Stand-in for Minecraft's armor material (not the real class).
package net.minecraft;

public final class class_1741 {
    private final String name;

    class_1741(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
