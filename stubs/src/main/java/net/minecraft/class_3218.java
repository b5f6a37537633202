// Stand-in for Minecraft's server world (not the real class): ticks block entities, keeps map states by id, records the particles it was asked to spawn, and does Polymer's part on block changes.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import eu.pb4.polymer.virtualentity.api.BlockWithElementHolder;
import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    /** A particle spawn the world was asked for; {@code viewer} is set when it went to one player only. */
    public record SpawnedParticle(class_3222 viewer, class_2394 effect, boolean force, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
    }

    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215();
    private final Map<Integer, class_22> mapStates = new HashMap<>();
    private int nextMapId;
    private final List<SpawnedParticle> spawnedParticles = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    /** The overworld of the given server. */
    public class_3218(MinecraftServer server) {
        this(server, class_5321.method_29179(class_5321.<class_1937>method_29180(class_2960.method_60655("minecraft", "dimension")),
                class_2960.method_60655("minecraft", "overworld")));
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public List<class_3222> method_18456() {
        // A fresh list holding only players not removed; Minecraft hands out its own player list.
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 p && !p.method_31481()) {
                players.add(p);
            }
        }
        return players;
    }

    /**
     * Polymer's part on a block change (its mixin on the host's chunk code; the stand-in applies none): a block with
     * an element holder that goes loses its holder, and one that is placed gets its holder attached to the chunk.
     */
    @Override
    void afterStateChange(class_2338 pos, class_2680 old, class_2680 state) {
        if (old.method_27852(state.method_26204())) {
            return;
        }
        if (old.method_26204() instanceof BlockWithElementHolder) {
            ElementHolder gone = ChunkAttachment.get(this, pos);
            if (gone != null) {
                gone.destroy();
            }
        }
        if (state.method_26204() instanceof BlockWithElementHolder block) {
            ElementHolder holder = block.createElementHolder(this, pos, state);
            if (holder != null) {
                ChunkAttachment.ofTicking(holder, this, pos);
            }
        }
    }

    @Override
    void afterChunkLoad(class_2818 chunk) {
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
    }

    @Override
    void afterEntityLoad(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    /** One world tick: time advances, then each block entity in a loaded chunk runs its block's ticker. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        time++;
        for (class_2586 be : new ArrayList<>(blockEntities.values())) {
            class_2338 pos = be.method_11016();
            if (blockEntities.get(pos) != be || !method_22340(pos)) {
                continue;
            }
            class_2680 state = method_8320(pos);
            if (state.method_26204() instanceof class_2343 provider) {
                tickOne(provider, state, be.method_11017(), be);
            }
        }
    }

    private <T extends class_2586> void tickOne(class_2343 provider, class_2680 state, class_2591<T> type, class_2586 be) {
        class_5558<T> ticker = provider.method_31645(this, state, type);
        if (ticker != null) {
            @SuppressWarnings("unchecked")
            T t = (T) be;
            ticker.method_31703(this, be.method_11016(), state, t);
        }
    }

    // --- maps ---

    public class_9209 method_17889() {
        return new class_9209(nextMapId++);
    }

    public class_22 method_17891(class_9209 id) {
        return mapStates.get(id.comp_2315());
    }

    public void method_17890(class_9209 id, class_22 state) {
        mapStates.put(id.comp_2315(), state);
    }

    public Map<Integer, class_22> mapStates() {
        return mapStates;
    }

    // --- particles ---

    public int method_65096(class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        return method_14199(effect, false, false, x, y, z, count, dx, dy, dz, speed);
    }

    public int method_14199(class_2394 effect, boolean force, boolean important, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        spawnedParticles.add(new SpawnedParticle(null, effect, force, x, y, z, count, dx, dy, dz, speed));
        // Counts every live player; Minecraft counts only the players close enough to be sent the
        // particle.
        return method_18456().size();
    }

    public boolean method_14166(class_3222 viewer, class_2394 effect, boolean force, boolean important, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        spawnedParticles.add(new SpawnedParticle(viewer, effect, force, x, y, z, count, dx, dy, dz, speed));
        // Always true here; Minecraft returns false when the viewer is too far away.
        return true;
    }

    public List<SpawnedParticle> spawnedParticles() {
        return spawnedParticles;
    }
}
