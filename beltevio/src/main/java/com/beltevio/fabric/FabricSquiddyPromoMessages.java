/*
 * Builds chat text components for promotional messages. One helper makes a styled shop-link
 * component carrying a URI and a hover text, and the other two prepend colored copy to that link.
 * Each call creates fresh components.
 */
package com.beltevio.fabric;

import com.beltevio.enginecore.BeltevioPromoCopy;

import java.net.URI;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;

/**
 * Shared chat copy that ends with the item shop link.
 */
public final class FabricSquiddyPromoMessages {
    private FabricSquiddyPromoMessages() {
    }

    public static class_2561 websiteLink() {
        // The visible text, the URI and the hover text are each separate literals, so changing one
        // leaves the others as they are.
        return class_2561.method_43470("inkwellgames.example/item-shop")
                .method_10862(class_2583.field_24360.method_10958(new class_2558.class_10608(URI.create("https://inkwellgames.example/item-shop")))
                        .method_10949(new class_2568.class_10613(class_2561.method_43470("https://inkwellgames.example/item-shop")))
                        .method_10977(class_124.field_1075)
                        .method_30938(true));
    }

    public static class_2561 premiumColoringRequiresPremium() {
        return class_2561.method_43470("Colors other than black requires Inkwell Premium ")
                .method_27692(class_124.field_1061)
                .method_10852(websiteLink());
    }

    public static class_2561 firstCraftChangeLook(boolean blockWord) {
        // The prefix text comes from BeltevioPromoCopy and varies with blockWord; the shop link is
        // appended after it.
        return class_2561.method_43470(BeltevioPromoCopy.firstCraftChangeLookPrefix(blockWord))
                .method_27692(class_124.field_1080)
                .method_10852(websiteLink());
    }
}
