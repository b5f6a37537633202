/*
 * Server-side block entity for a paint tablet that keeps one map id per class_2350 face, with an
 * item frame holding that map on each neighbouring face. Each server tick, tick() first assigns
 * ids (recovered from existing frames or newly allocated), then builds one Polymer interaction
 * element over the block once, then calls ensureFrames to create, fix up or deduplicate frames.
 * Right-clicks on that virtual hitbox either start drawing or are handed to the plank placement
 * handler, and attacks remove the frames and break the block. drawLine rasterises strokes into a
 * face's map colours and sends only the changed rectangle to every player in the world. The id
 * table is persisted under "MapId_" keys both by the method_11007/method_11014 pair and by the
 * reflective writeNbt/readNbt overloads.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.map.MapRaster;
import com.beltevio.fabric.compat.VersionAdapterFactory;

import eu.pb4.polymer.virtualentity.api.ElementHolder;
import eu.pb4.polymer.virtualentity.api.attachment.ChunkAttachment;
import eu.pb4.polymer.virtualentity.api.elements.InteractionElement;
import eu.pb4.polymer.virtualentity.api.elements.VirtualElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1533;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7225;

public class PaintTabletBlockEntity extends class_2586 {
    // One map id per face of the tablet
    private final EnumMap<class_2350, Integer> mapIds = new EnumMap<>(class_2350.class);

    /**
     * Becomes true once every face has an id; until then tick() keeps calling initializeMaps, and
     * method_11014 recomputes it from loaded data.
     */
    private boolean initialized = false;
    /**
     * Set after the first initializeInteractionElements call and never cleared in this class, so
     * the hitbox is built once per block entity instance.
     */
    private boolean interactionInitialized = false;

    // Holds the polymer virtual interaction element covering the tablet.
    private final ElementHolder interactionHolder = new ElementHolder();

    // Dedupe virtual interactions: at most one processed interaction per player per tick.
    private static final Map<UUID, Long> LAST_VIRTUAL_INTERACT_TICK = new HashMap<>();

    /**
     * Returns true for a player's first call in a given world tick (method_75260) and false for
     * later calls in that same tick; e.g. two calls at tick 100 record 100 and reject the second,
     * while a call at tick 101 passes again. Entries are keyed by player UUID in a static map
     * shared by all tablets, so one interaction per player per tick is processed regardless of
     * which tablet it hits.
     */
    private static boolean shouldProcessVirtualInteract(class_3222 player, class_1937 world) {
        long tick = world.method_75260();
        UUID id = player.method_5667();
        Long lastTick = LAST_VIRTUAL_INTERACT_TICK.get(id);
        if (lastTick != null && lastTick == tick)
            return false;
        LAST_VIRTUAL_INTERACT_TICK.put(id, tick);
        return true;
    }

    /**
     * Decides which face a frame counts for: a method_36455 value below -45 gives field_11036,
     * above 45 gives field_11033, and anything in between (e.g. 30) falls back to method_5735, as
     * does any Throwable from the check. Every frame search in this class filters by this result,
     * so only frames on the matching face are counted.
     */
    static class_2350 trueFacing(class_1533 frame) {
        try {
            if (frame.method_36455() < -45)
                return class_2350.field_11036;
            if (frame.method_36455() > 45)
                return class_2350.field_11033;
        } catch (Throwable ignored) {
            // Fall back to the horizontal facing below
        }
        return frame.method_5735();
    }

    public PaintTabletBlockEntity(class_2338 pos, class_2680 state) {
        super(FabricPolymerBlocks.PAINT_TABLET_BLOCK_ENTITY_TYPE, pos, state);
    }

    /**
     * Acts only in a class_3218 world and only when player.method_36971 passes for the tablet
     * position; the frames are removed first, then method_14266 is called on the player's
     * field_13974 for that position.
     */
    public void onAttacked(class_3222 player) {
        // Clean up item frames and break the tablet
        if (field_11863 instanceof class_3218 serverWorld) {
            if (!player.method_36971(serverWorld, field_11867))
                return;
            cleanupFrames(serverWorld);
            player.field_13974.method_14266(field_11867);
        }
    }

    /**
     * Static ticker that does nothing where method_8608 is true, before the server has started,
     * while method_16043 reports a save, or when the position fails method_22340. Map id
     * assignment is retried each tick until every face has one, while the interaction element is
     * set up only once.
     */
    public static void tick(class_1937 world, class_2338 pos, class_2680 state, PaintTabletBlockEntity be) {
        if (world.method_8608())
            return;

        if (world instanceof class_3218 serverWorld) {
            if (!DeferredChunkAttachments.isServerStarted())
                return;
            if (serverWorld.method_8503().method_16043())
                return; // do not create map IDs during save
            if (!serverWorld.method_22340(pos)) {
                return;
            }

            if (!be.initialized) {
                be.initializeMaps(serverWorld);
                be.initialized = be.mapIds.size() == class_2350.values().length;
            }

            if (!be.interactionInitialized) {
                be.initializeInteractionElements(serverWorld);
                be.interactionInitialized = true;
            }

            // Ensure frames always render maps (not gated on initialized).
            be.ensureFrames(serverWorld);
        }
    }

    /**
     * For each face without an id, searches the block space next to the tablet on that face for
     * frames facing that way and takes the id from the first one holding a field_8204 item with a
     * non-negative id. Returns true if at least one id was recovered so the caller knows to mark
     * the entity dirty.
     */
    private boolean recoverMapIdsFromExistingFrames(class_3218 world) {
        boolean any = false;
        for (class_2350 dir : class_2350.values()) {
            if (mapIds.containsKey(dir))
                continue;

            class_2338 framePos = field_11867.method_10093(dir);
            List<class_1533> frames = world.method_8390(
                    class_1533.class,
                    new class_238(framePos),
                    e -> trueFacing(e) == dir);

            for (class_1533 frame : frames) {
                class_1799 stack = frame.method_6940();
                if (stack.method_7960() || stack.method_7909() != class_1802.field_8204)
                    continue;

                int id = VersionAdapterFactory.getMapIdFromItem(stack);
                if (id >= 0) {
                    mapIds.put(dir, id);
                    any = true;
                    break;
                }
            }
        }
        return any;
    }

    /**
     * Recovery runs only when no id is known at all, so a partly filled table is completed purely
     * by allocation; each face still missing then gets a fresh id from allocateMapId plus a blank
     * map state. method_5431 is called only when something changed, so later ticks do not mark the
     * entity dirty.
     */
    private void initializeMaps(class_3218 world) {
        boolean recovered = false;
        if (mapIds.isEmpty()) {
            recovered = recoverMapIdsFromExistingFrames(world);
        }

        boolean allocated = false;

        for (class_2350 dir : class_2350.values()) {
            if (!mapIds.containsKey(dir)) {
                int mapId = VersionAdapterFactory.allocateMapId(world);
                mapIds.put(dir, mapId);
                ensureMapStateExists(world, mapId);
                allocated = true;
            }
        }

        if (allocated || recovered)
            method_5431();
    }

    /**
     * Empties the holder first (iterating over a copy so removals do not disturb the live
     * collection), then adds a single interaction element around the block and ties the holder to
     * this world and position with ChunkAttachment.ofTicking. Which face was clicked is worked out
     * later by a raycast, not by which element was hit.
     */
    private void initializeInteractionElements(class_3218 world) {
        // Remove any previously added elements
        for (VirtualElement el : List.copyOf(interactionHolder.getElements()))
            interactionHolder.removeElement(el);

        // Create a single interaction element covering the whole block.
        // On right-click we raycast to find which face the player is looking at.

        InteractionElement interaction = new InteractionElement(new VirtualElement.InteractionHandler() {
            @Override
            public void interact(class_3222 player, class_1268 hand) {
                // Only field_5808 is handled, and only the first accepted interaction per player
                // per tick, so repeated events from one click are dropped.
                if (hand != class_1268.field_5808)
                    return;
                if (!shouldProcessVirtualInteract(player, world))
                    return;

                // Perform a raycast to see what block/direction the player is looking at
                class_243 eyePos = player.method_5836(1.0f);
                class_243 lookVec = player.method_5828(1.0f);
                // The ray ends at the eye position plus the look vector scaled by 5.0; e.g. eye
                // (0, 65, 0) and look (1, 0, 0) give (5, 65, 0).
                class_243 endPos = eyePos.method_1019(lookVec.method_1021(5.0));

                class_3965 blockHit = world.method_17742(new class_3959(
                        eyePos, endPos,
                        class_3959.class_3960.field_17559, // Collider: Block outline
                        class_3959.class_242.field_1348, // Fluid: None
                        player));

                class_1799 stack = player.method_5998(hand);
                int colorId = FabricPolymerBlocks.getColorFromDye(stack);
                // A stack is a drawing tool when getColorFromDye returns a colour id other than
                // -1, or when it is field_8794 or field_28410; anything else takes the placement
                // path below.
                boolean isDirectDrawStack = colorId != -1
                        || stack.method_7909() == class_1802.field_8794
                        || stack.method_7909() == class_1802.field_28410;

                // For non-drawing stacks we want placement semantics: delegate to the regular
                // paint-plank block interaction handler using a BlockHitResult.
                if (!isDirectDrawStack) {
                    class_2350 hitDirection;
                    class_243 hitPos;

                    // The raycast result is used only when it is a field_1332 hit on this exact
                    // tablet position; a hit on any other block falls through to the synthesized
                    // direction.
                    if (blockHit.method_17783() == class_239.class_240.field_1332
                            && blockHit.method_17777().equals(field_11867)) {
                        hitDirection = blockHit.method_17780();
                        hitPos = blockHit.method_17784();
                    } else {
                        // Tablet not hit; synthesize a direction that roughly points back at the player
                        hitDirection = class_2350.method_10142(lookVec.field_1352, lookVec.field_1351, lookVec.field_1350)
                                .method_10153();
                        hitPos = player.method_33571();
                    }

                    // The hit result always targets the tablet position on the chosen face, and
                    // placedPos is the neighbouring position on that face; both go to
                    // delegatePaintPlankInteractThenDraw with true.
                    class_3965 hit = new class_3965(
                            hitPos,
                            hitDirection,
                            field_11867,
                            false);
                    class_2338 placedPos = field_11867.method_10093(hitDirection);

                    FabricBlockInteractionListener.delegatePaintPlankInteractThenDraw(
                            player, world, hand, hit, placedPos, true);
                    return;
                }

                // For direct paint/draw stacks, begin drawing.
                FabricBlockInteractionListener.noteVirtualPaintInteract(player);
                FabricBlockInteractionListener.startDrawing(player);
            }

            @Override
            public void interactAt(class_3222 player, class_1268 hand, class_243 pos) {
                // The click position is ignored: both entry points share the raycast logic and the
                // per-tick dedupe, so a client sending both interact and interactAt for one click
                // is processed once.
                interact(player, hand);
            }

            @Override
            public void attack(class_3222 player) {
                // Attacks on the hitbox take the same path as onAttacked, including its
                // method_36971 check, frame cleanup and block break.
                onAttacked(player);
            }
        });

        // Lowered, slightly oversized hitbox around the tablet
        interaction.setOffset(new class_243(0.0, -0.6, 0.0));
        interaction.setWidth(1.2f);
        interaction.setHeight(1.2f);
        interaction.setResponse(false);

        interactionHolder.addElement(interaction);

        ChunkAttachment.ofTicking(interactionHolder, world, field_11867);
    }

    /**
     * For each face: makes sure the face has a map id, makes every frame found there hold that map
     * and carry the Fixed flag and PAINT_FRAME_TAG, spawns a frame when none exists, and removes
     * all but the first match. It returns early when the tablet position fails method_22340 or a
     * save is in progress, so no frames are spawned at those times.
     */
    private void ensureFrames(class_3218 world) {
        if (!world.method_22340(field_11867))
            return;
        if (world.method_8503().method_16043())
            return; // do not create/modify frames during save

        for (class_2350 dir : class_2350.values()) {
            class_2338 framePos = field_11867.method_10093(dir);

            // If our NBT hasn't been initialized yet, pick up the map-id from any existing frame.
            Integer mapIdBoxed = mapIds.get(dir);
            // Second recovery path for faces still lacking an id: a frame already holding a
            // field_8204 item supplies it, otherwise a new id is allocated. Either way
            // ensureMapStateExists stores a blank state under that id and the entity is marked
            // dirty. Any Throwable during the frame search simply leads to allocation.
            if (mapIdBoxed == null) {
                int recovered = -1;
                try {
                    List<class_1533> frames = world.method_8390(
                            class_1533.class,
                            new class_238(framePos),
                            e -> trueFacing(e) == dir);
                    for (class_1533 frame : frames) {
                        class_1799 stack = frame.method_6940();
                        if (stack == null || stack.method_7960() || stack.method_7909() != class_1802.field_8204)
                            continue;
                        int id = VersionAdapterFactory.getMapIdFromItem(stack);
                        if (id >= 0) {
                            recovered = id;
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                }

                final int finalId;
                if (recovered >= 0)
                    finalId = recovered;
                else
                    finalId = VersionAdapterFactory.allocateMapId(world);
                mapIds.put(dir, finalId);
                ensureMapStateExists(world, finalId);
                method_5431();
                mapIdBoxed = finalId;
            }

            int mapId = mapIdBoxed;
            boolean found = false;

            // Find existing frames
            List<class_1533> frames = world.method_8390(
                    class_1533.class,
                    new class_238(framePos),
                    e -> trueFacing(e) == dir);

            // Every matching frame is updated, including ones removed further down, before
            // duplicates are pruned.
            for (class_1533 frame : frames) {
                found = true;
                frame.method_5803(true);

                if (!frame.method_5752().contains(PAINT_FRAME_TAG))
                    frame.method_5780(PAINT_FRAME_TAG);

                class_1799 stack = frame.method_6940();
                // The held item is replaced only when it is not field_8204 or carries a different
                // id; e.g. a frame holding id 7 on a face assigned 12 gets a new stack with id 12,
                // while one already holding 12 is left untouched.
                boolean needsUpdate = stack.method_7909() != class_1802.field_8204 ||
                        VersionAdapterFactory.getMapIdFromItem(stack) != mapId;

                if (needsUpdate) {
                    class_1799 mapStack = new class_1799(class_1802.field_8204);
                    VersionAdapterFactory.setMapIdOnItem(mapStack, mapId);
                    frame.method_6933(mapStack, false);
                }

                // Sets "Fixed" by round-tripping the frame through writeNbt/readNbt looked up by
                // name on class_1297. If either lookup or call throws, field_22476 on class_1533
                // is set directly instead, and a failure there is ignored.
                try {
                    class_2487 nbt = new class_2487();
                    java.lang.reflect.Method writeNbt = class_1297.class.getMethod("writeNbt", class_2487.class);
                    java.lang.reflect.Method readNbt = class_1297.class.getMethod("readNbt", class_2487.class);
                    writeNbt.invoke(frame, nbt);
                    nbt.method_10556("Fixed", true);
                    readNbt.invoke(frame, nbt);
                } catch (Exception e) {
                    // Fallback if reflection fails
                    try {
                        java.lang.reflect.Field fixed = class_1533.class.getDeclaredField("field_22476");
                        fixed.setAccessible(true);
                        fixed.setBoolean(frame, true);
                    } catch (Exception ignored) {
                    }
                }
            }

            // No frame on this face: a new one is built at the neighbouring position facing dir,
            // given the map stack, flags and PAINT_FRAME_TAG, and only then spawned with
            // method_8649, so it enters the world fully configured.
            if (!found) {
                class_1533 frame = new class_1533(class_1299.field_6043, world, framePos, dir);
                class_1799 mapStack = new class_1799(class_1802.field_8204);
                VersionAdapterFactory.setMapIdOnItem(mapStack, mapId);

                // Set properties before spawning
                frame.method_5803(true);
                frame.method_6933(mapStack, false);
                frame.method_5648(true);
                frame.method_5684(true);

                // Also set Fixed and Silent via NBT where possible
                try {
                    class_2487 nbt = new class_2487();
                    java.lang.reflect.Method writeNbt = class_1297.class.getMethod("writeNbt", class_2487.class);
                    java.lang.reflect.Method readNbt = class_1297.class.getMethod("readNbt", class_2487.class);
                    writeNbt.invoke(frame, nbt);
                    nbt.method_10556("Fixed", true);
                    nbt.method_10556("Silent", true);
                    readNbt.invoke(frame, nbt);
                } catch (Exception e) {
                    try {
                        java.lang.reflect.Field fixed = class_1533.class.getDeclaredField("field_22476");
                        fixed.setAccessible(true);
                        fixed.setBoolean(frame, true);
                    } catch (Exception ignored) {
                    }
                }

                frame.method_5780(PAINT_FRAME_TAG);

                world.method_8649(frame);
            }

            // Extra matches beyond the first are removed with method_31472, leaving one frame per
            // face; e.g. three matches keep index 0 and remove indices 1 and 2.
            if (frames.size() > 1) {
                for (int i = 1; i < frames.size(); i++) {
                    frames.get(i).method_31472();
                }
            }
        }
    }

    // --- Map Data Interaction ---

    public void drawPixel(class_3218 world, class_2350 dir, int x, int y, int radius, byte colorId) {
        // A single dot is drawn as a zero-length line, so brush radius, dirty-rect handling and
        // the player update are shared with drawLine.
        drawLine(world, dir, x, y, x, y, radius, colorId);
    }

    /**
     * Does nothing when the face has no id or no map state can be obtained.
     * MapRaster.drawLineSquareBrush paints directly into the state's 128x128 field_122 array and
     * reports whether anything changed plus the bounding rectangle; a stroke that changed nothing
     * skips both method_80 and the packets.
     */
    public void drawLine(class_3218 world, class_2350 dir, int x0, int y0, int x1, int y1, int radius, byte colorId) {
        Integer mapId = mapIds.get(dir);
        if (mapId == null)
            return;

        class_22 state = getOrCreateInfo(world, mapId);
        if (state == null)
            return;

        MapRaster.Result raster = MapRaster.drawLineSquareBrush(
                state.field_122,
                128,
                128,
                x0,
                y0,
                x1,
                y1,
                radius,
                colorId);
        if (!raster.updated)
            return;

        state.method_80();

        // Push the changed region to players immediately.
        int startX = raster.dirtyRect.minX;
        int startY = raster.dirtyRect.minY;
        int width = raster.dirtyRect.width();
        int height = raster.dirtyRect.height();
        byte[] colors = new byte[width * height];
        // Copies the dirty rectangle out of the row-major, 128-wide array into a tightly packed
        // width*height buffer; e.g. minX 10, minY 20, width 3, height 2 gives 6 bytes, and
        // colors[4] (i=1, j=1) comes from index 21*128+11 = 2699.
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                colors[j * width + i] = state.field_122[(startY + j) * 128 + (startX + i)];
            }
        }

        // Every player in this world is sent the patch, with (byte) 0, false and an empty list for
        // the remaining packet fields, regardless of distance from the tablet.
        for (class_3222 player : world.method_18456()) {
            VersionAdapterFactory.sendMapUpdatePacket(player, mapId, (byte) 0, false, Collections.emptyList(),
                    startX, startY, width, height, colors);
        }
    }

    /**
     * Prefers the stored state; when getMapStateSafe returns null, a new blank state is created
     * and stored under the id, so drawing on a face whose map data is missing starts from an empty
     * canvas.
     */
    private class_22 getOrCreateInfo(class_3218 world, int mapId) {
        // Try to get existing state first
        class_22 state = VersionAdapterFactory.getMapStateSafe(world, mapId);
        if (state == null) {
            return ensureMapStateExists(world, mapId);
        }
        return state;
    }

    /**
     * Builds a state with method_32363 at 0, 0 with (byte) 0, both flags false and this world's
     * method_27983, zeroes every colour byte, stores it under mapId and marks it with method_80.
     * Called for newly allocated ids, for ids picked up in ensureFrames, and by getOrCreateInfo
     * when no state exists.
     */
    private class_22 ensureMapStateExists(class_3218 world, int mapId) {
        // Create new state for the map id
        class_22 state = class_22.method_32363(0, 0, (byte) 0, false, false, world.method_27983());

        // Initialize with transparency
        Arrays.fill(state.field_122, (byte) 0);

        // Store it
        VersionAdapterFactory.putMapStateSafe(world, mapId, state);

        state.method_80();

        return state;
    }

    /**
     * Returns null for a face that has no id yet.
     */
    public Integer getMapId(class_2350 dir) {
        return mapIds.get(dir);
    }

    public void onFrameAttack(class_1657 player, class_1268 hand, class_1533 frame, class_1937 world) {
        // Intentionally no-op.
    }

    /**
     * Virtual elements are removed and their holder destroyed when the block entity goes away, so
     * neither the hitbox nor its ticking attachment outlives the block.
     */
    @Override
    public void method_11012() {
        // Remove virtual interaction elements
        for (VirtualElement el : List.copyOf(interactionHolder.getElements()))
            interactionHolder.removeElement(el);
        interactionHolder.destroy();

        super.method_11012();
    }

    public void cleanupFrames(class_3218 serverWorld) {
        cleanupFramesAt(serverWorld, field_11867);
    }

    /**
     * Static and position-based, so frames can be cleared given only a position. For each face it
     * finds frames in the neighbouring block space that face that way, empties their held item
     * with field_8037 and removes them. Frames are matched only by position and facing, not by
     * PAINT_FRAME_TAG.
     */
    public static void cleanupFramesAt(class_3218 serverWorld, class_2338 plankPos) {
        for (class_2350 dir : class_2350.values()) {
            class_2338 framePos = plankPos.method_10093(dir);

            // Find frames in this direction
            List<class_1533> frames = serverWorld.method_8390(
                    class_1533.class,
                    new class_238(framePos),
                    frame -> trueFacing(frame) == dir);

            for (class_1533 frame : frames) {
                // Clear the held map, then remove the frame
                frame.method_6935(class_1799.field_8037);
                frame.method_31472();
            }
        }
    }

    /**
     * Writes one int for each face that has an id, under "MapId_" plus the upper-cased face name;
     * faces without an id are omitted, and method_11014 reads them back as -1.
     */
    @Override
    protected void method_11007(class_11372 nbt) {
        super.method_11007(nbt);
        for (class_2350 dir : class_2350.values()) {
            Integer id = mapIds.get(dir);
            if (id != null) {
                nbt.method_71465("MapId_" + dir.name().toUpperCase(), id);
            }
        }
    }

    /**
     * Rebuilds the table from scratch on load; a key that is missing or holds a negative value
     * (the default is -1) leaves that face unassigned. initialized becomes true only when every
     * face came back; otherwise tick() completes the assignment.
     */
    @Override
    protected void method_11014(class_11368 nbt) {
        super.method_11014(nbt);
        mapIds.clear();
        for (class_2350 dir : class_2350.values()) {
            String key = "MapId_" + dir.name().toUpperCase();
            int id = nbt.method_71424(key, -1);
            if (id >= 0) {
                mapIds.put(dir, id);
            }
        }
        initialized = mapIds.size() == class_2350.values().length;
    }

    /**
     * Overload taking a class_2487: the base writeNbt is called by name if class_2586 exposes a
     * public one, any failure is ignored, then the same "MapId_" keys are written with
     * method_10569.
     */
    protected void writeNbt(class_2487 nbt) {
        // Call the base writeNbt reflectively, if present.
        try {
            java.lang.reflect.Method m = class_2586.class.getMethod("writeNbt", class_2487.class);
            m.invoke(this, nbt);
        } catch (Exception ignored) {
        }
        for (class_2350 dir : class_2350.values()) {
            if (mapIds.containsKey(dir)) {
                nbt.method_10569("MapId_" + dir.name().toUpperCase(), mapIds.get(dir));
            }
        }
    }

    /**
     * Same as the one-argument form, except the registry lookup is forwarded to the base call.
     */
    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        try {
            java.lang.reflect.Method m = class_2586.class.getMethod("writeNbt", class_2487.class, class_7225.class_7874.class);
            m.invoke(this, nbt, registryLookup);
        } catch (Exception ignored) {
        }
        for (class_2350 dir : class_2350.values()) {
            if (mapIds.containsKey(dir)) {
                nbt.method_10569("MapId_" + dir.name().toUpperCase(), mapIds.get(dir));
            }
        }
    }

    /**
     * Clears the table, then reads each present key through a getInt looked up by reflection,
     * accepting either an Optional wrapping a Number or a plain Number; anything else, including
     * an empty Optional or a failed call, leaves that face unassigned. Unlike method_11014, a
     * single recovered id sets initialized, and ensureFrames then fills the remaining faces.
     */
    public void readNbt(class_2487 nbt) {
        // Reflection-safe: load base BE data first.
        try {
            java.lang.reflect.Method m = class_2586.class.getMethod("readNbt", class_2487.class);
            m.invoke(this, nbt);
        } catch (Exception ignored) {
        }
        mapIds.clear();
        for (class_2350 dir : class_2350.values()) {
            String mapKey = "MapId_" + dir.name().toUpperCase();
            if (nbt.method_10545(mapKey)) {
                // Support both legacy and newer NBT compound APIs.
                int id = -1;
                try {
                    java.lang.reflect.Method m = nbt.getClass().getMethod("getInt", String.class);
                    Object v = m.invoke(nbt, mapKey);
                    if (v instanceof java.util.Optional<?> opt) {
                        Object o = opt.orElse(null);
                        if (o instanceof Number n)
                            id = n.intValue();
                    } else if (v instanceof Number n) {
                        id = n.intValue();
                    }
                } catch (Throwable ignored) {
                }
                if (id >= 0)
                    mapIds.put(dir, id);
            }
        }
        // If we have ANY IDs, mark as initialized
        if (!mapIds.isEmpty()) {
            initialized = true;
        }
    }

    /**
     * Registry-aware twin of readNbt(class_2487), with the same key parsing and the same
     * initialized rule.
     */
    public void readNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        try {
            java.lang.reflect.Method m = class_2586.class.getMethod("readNbt", class_2487.class, class_7225.class_7874.class);
            m.invoke(this, nbt, registryLookup);
        } catch (Exception ignored) {
        }
        mapIds.clear();
        for (class_2350 dir : class_2350.values()) {
            String mapKey = "MapId_" + dir.name().toUpperCase();
            if (nbt.method_10545(mapKey)) {
                int id = -1;
                try {
                    java.lang.reflect.Method m = nbt.getClass().getMethod("getInt", String.class);
                    Object v = m.invoke(nbt, mapKey);
                    if (v instanceof java.util.Optional<?> opt) {
                        Object o = opt.orElse(null);
                        if (o instanceof Number n)
                            id = n.intValue();
                    } else if (v instanceof Number n) {
                        id = n.intValue();
                    }
                } catch (Throwable ignored) {
                }
                if (id >= 0)
                    mapIds.put(dir, id);
            }
        }
        if (!mapIds.isEmpty()) {
            initialized = true;
        }
    }

    // Scoreboard tag applied to the tablet's item frames.
    static final String PAINT_FRAME_TAG = "ssp_paint_frame";
}
