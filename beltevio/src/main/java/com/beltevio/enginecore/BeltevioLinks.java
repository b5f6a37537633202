package com.beltevio.enginecore;

/**
 * Item-shop landing page link.
 */
public final class BeltevioLinks {

    /** Item shop landing page. */
    public static final String ITEM_SHOP = "https://shop.example/item-shop";

    /**
     * Constants holder only; never instantiated.
     */
    private BeltevioLinks() {}
}
