package com.beltevio.enginecore;

import com.beltevio.engineapi.CustomBlock;
import com.beltevio.engineapi.CustomItem;
import com.beltevio.engineapi.MyPlayer;
import com.beltevio.engineapi.PolymerTexturedBlock;

/**
 * Paintable plank with id {@code squidserversitems:paintable_&lt;wood&gt;_plank}, backed by the
 * vanilla plank block it is created with.
 */
public final class PaintablePlankBlock implements PolymerTexturedBlock, CustomItem, CustomBlock {

    /**
     * Derived from the wood key, e.g. "oak" gives "squidserversitems:paintable_oak_plank".
     */
    private final String id;
    private final String vanillaPlankBlockId;

    public PaintablePlankBlock(String woodKey, String vanillaPlankBlockId) {
        this.id = "squidserversitems:paintable_" + woodKey + "_plank";
        this.vanillaPlankBlockId = vanillaPlankBlockId;
    }

    /**
     * True when the id (with or without namespace) has the paintable plank shape
     * ({@code paintable_..._plank}), as produced by {@link #getId()}.
     */
    public static boolean isPaintablePlankEngineId(String idOrPath) {
        // Null or blank input is rejected up front so the substring logic never sees it.
        if (idOrPath == null || idOrPath.isBlank()) return false;
        String path = idOrPath;
        int colon = idOrPath.indexOf(':');
        // Only the first colon splits off the namespace, so "a:paintable_x_plank" checks
        // "paintable_x_plank".
        if (colon >= 0) path = idOrPath.substring(colon + 1);
        // Shape check only: any wood name matches, including ones not registered, e.g.
        // "paintable_foo_plank".
        return path.startsWith("paintable_") && path.endsWith("_plank");
    }

    /**
     * Vanilla plank block id (e.g. {@code minecraft:oak_planks}).
     */
    public String getVanillaReferenceBlockId() {
        return vanillaPlankBlockId;
    }

    /** Building blocks creative tab. */
    public String getCreativeTabId() {
        return "minecraft:building_blocks";
    }

    /**
     * Always true, so every paintable plank asks for a block entity.
     */
    public boolean hasBlockEntity() {
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getVanillaReferenceId() {
        return vanillaPlankBlockId;
    }

    /**
     * Null signals that no custom model path is given for planks.
     */
    public String getPolymerModelPath() {
        // No custom model path for planks.
        return null;
    }

    public void onInteract(MyPlayer player) {}

    /**
     * Returns the current text unchanged, or an empty string when there is none.
     */
    public String onBlockClickedAndGetText(MyPlayer player, Object world, Object pos, Object hit, String currentText) {
        // Never returns null, so callers can use the text directly.
        return currentText == null ? "" : currentText;
    }
}
