// Stand-in for Minecraft's resource pack send packet (not the real class): pack id, url, hash, required and prompt.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public record class_2720(UUID id, String url, String hash, boolean required, Optional<class_2561> prompt)
        implements class_2596<Object> {
}
