package com.beltevio.engineapi;

/**
 * The engine's view of an item stack, with the custom string data the variant tags are kept in.
 */
public interface MyItemStack {

    boolean isEmpty();

    boolean isSquiddySword();

    boolean isSquiddyCraftingTable();

    boolean hasCustomStringData(String key);

    /** Null when the key is not set. */
    String getCustomStringData(String key);

    /**
     * Stores a variant tag under the key; until it is set, getCustomStringData returns null and
     * hasCustomStringData returns false.
     */
    void setCustomStringData(String key, String value);

    /** Namespace of the stack's item id, e.g. {@code squidserversitems}. */
    String getItemIdNamespace();

    /** Path of the stack's item id, e.g. {@code squiddy_crafting_table_paper}. */
    String getItemIdPath();
}
