// Stand-in for Minecraft's server (not the real class): worlds, players, recipes, ticks, and the host's start, joins and ticking.
package net.minecraft.server;

import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1863;
import net.minecraft.class_2561;
import net.minecraft.class_2720;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

import org.jetbrains.annotations.Nullable;

/**
 * As the host it starts and stops (firing Fabric's lifecycle events), joins and disconnects players (sending the pack
 * its properties advertise, then Fabric's connection events) and ticks (the world, Polymer attachments, then Fabric's
 * END_SERVER_TICK). No networking and no game rules.
 */
public abstract class MinecraftServer implements Executor {
    /** The server's resource pack: id, url, SHA-1 hash (hex), whether it is required, and the prompt. */
    public record class_7460(UUID id, String comp_784, String comp_785, boolean isRequired, @Nullable class_2561 prompt) {
    }

    private static final PacketSender NO_SENDER = new PacketSender() {
    };

    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_3324 playerManager = new class_3324();
    private final class_1863 recipeManager;
    private final class_3218 overworld;
    private int ticks;

    protected MinecraftServer() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        this.recipeManager = new class_1863(loader != null ? loader : MinecraftServer.class.getClassLoader());
        this.overworld = new class_3218(this);
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_1863 method_3772() {
        return recipeManager;
    }

    public int method_3780() {
        return ticks;
    }

    /** The stand-in never saves. */
    public boolean method_16043() {
        return false;
    }

    public boolean method_18854() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (method_18854()) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** A server without resource pack settings advertises none. */
    public Optional<class_7460> method_43659() {
        return Optional.empty();
    }

    // --- the host's part ---

    public void start() {
        // Only SERVER_STARTED fires; Fabric on a real server fires SERVER_STARTING first, before
        // the worlds load.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void stop() {
        // Only SERVER_STOPPING fires; Fabric on a real server also fires SERVER_STOPPED once
        // shutdown ends.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    /**
     * Joins the player: a network handler is made for them, they are sent the pack the properties advertise (as the
     * vanilla server does before play), they enter the player list and their world, then JOIN runs.
     */
    public class_3244 join(class_3222 player) {
        class_3244 handler = new class_3244(this, player);
        Optional<class_7460> pack = method_43659();
        if (pack.isPresent()) {
            class_7460 p = pack.get();
            handler.method_14364(new class_2720(p.id(), p.comp_784(), p.comp_785(), p.isRequired(),
                    Optional.ofNullable(p.prompt())));
        }
        playerManager.method_14571().add(player);
        player.method_51469().method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, NO_SENDER, this);
        return handler;
    }

    /** DISCONNECT runs, then the player leaves the list and their world. */
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.method_14571().remove(player);
        player.method_31472();
    }

    /** One tick: the counter advances, queued tasks run, the world and Polymer attachments tick, then END_SERVER_TICK. */
    public void tick() {
        // No START_SERVER_TICK fires in this stub, unlike Fabric, which fires it before the worlds
        // tick.
        ticks++;
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        overworld.method_18765(() -> true);
        ChunkAttachment.tickAll();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
