package com.beltevio.engineapi;

import java.util.List;

/**
 * An item drawn in one of several variants, each with its own item model.
 */
public interface VariantTexturedItem extends CustomItem {

    /** The allowed variant keys; the first one is the default. */
    List<String> getVariantKeys();

    /** Item model id for one variant, e.g. {@code squidserversitems:item/squiddy_iron_sword_royal}. */
    String getPolymerItemModelPath(String variantKey);
}
