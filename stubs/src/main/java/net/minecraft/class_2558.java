// Stand-in for Minecraft's click event (not the real class).
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    /** Opens a URL. */
    record class_10608(URI uri) implements class_2558 {
    }
}
