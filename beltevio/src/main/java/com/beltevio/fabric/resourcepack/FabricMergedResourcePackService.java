package com.beltevio.fabric.resourcepack;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * The merged resource pack build, started once per server from the first pack send.
 * <p>
 * In this version there is nothing to merge: no merged pack contents or place to serve one from
 * exist here, so the kickoff only marks the server as started and the resolver's CDN pack stays
 * the effective one. A finished build would hand its pack to
 * {@link FabricResourcePackResolver#setEffectivePack}; none is built, so that is never called.
 */
public final class FabricMergedResourcePackService {
    /**
     * Servers whose kickoff already ran. Weak keys, so a stopped server is not kept alive by this
     * set.
     */
    private static final Set<MinecraftServer> STARTED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Holds only static state. STARTED is shared by every caller, and because the set is
     * synchronized, sends on several threads can add to it without extra locking. The first add
     * for a server is the one that counts as its kickoff.
     */
    private FabricMergedResourcePackService() {}

    /**
     * Called before every pack send; only the first call for a server counts. Nothing here can
     * throw, so the send that follows always goes ahead.
     */
    public static void kickoffOnServerStarting(MinecraftServer server, FabricResourcePackResolver.Result resolved) {
        // The sender may pass no server; there is then nothing to start for.
        if (server == null) return;
        // A second add for the same server changes nothing, which is what makes the kickoff run
        // once per server. No build follows in this version (see the class comment), so the
        // resolved CDN pack is left as the effective one.
        STARTED.add(server);
    }
}
