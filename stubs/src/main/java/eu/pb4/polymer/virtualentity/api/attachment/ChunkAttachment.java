// Stand-in for Polymer's chunk attachment (not the real class): ties a holder to a world position; the host ticks them via tickAll().
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public final class ChunkAttachment {
    private static final List<ChunkAttachment> TICKING = new CopyOnWriteArrayList<>();

    private final ElementHolder holder;
    private final class_3218 world;
    private final class_2338 pos;

    private ChunkAttachment(ElementHolder holder, class_3218 world, class_2338 pos) {
        this.holder = holder;
        this.world = world;
        this.pos = pos;
    }

    /** Attaches the holder at the position, replacing where it was attached before. */
    public static ChunkAttachment ofTicking(ElementHolder holder, class_3218 world, class_2338 pos) {
        if (holder.getAttachment() != null) {
            holder.getAttachment().destroy();
        }
        ChunkAttachment attachment = new ChunkAttachment(holder, world, pos.method_10062());
        holder.setAttachment(attachment);
        TICKING.add(attachment);
        return attachment;
    }

    /** What the host calls once per server tick. */
    public static void tickAll() {
        // Every attachment ticks until it is destroyed, even if its chunk is unloaded, while
        // Polymer ticks attachments with their chunk.
        for (ChunkAttachment attachment : TICKING) {
            attachment.holder.tick();
        }
    }

    /** The holder attached at the position of the world, or null. */
    @Nullable
    public static ElementHolder get(class_3218 world, class_2338 pos) {
        for (ChunkAttachment attachment : TICKING) {
            if (attachment.world == world && attachment.pos.method_10063() == pos.method_10063()) {
                return attachment.holder;
            }
        }
        return null;
    }

    public void destroy() {
        TICKING.remove(this);
        if (holder.getAttachment() == this) {
            holder.setAttachment(null);
        }
    }

    public ElementHolder holder() {
        return holder;
    }

    public class_3218 getWorld() {
        return world;
    }
}
